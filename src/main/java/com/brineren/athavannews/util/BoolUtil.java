/*
 * Maps true to 1 and false to 0.
 */
package com.brineren.athavannews.util;

public class BoolUtil {

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}
