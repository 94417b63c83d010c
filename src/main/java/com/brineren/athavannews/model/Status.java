/*
 * Holds an active flag and its message, both set together at construction.
 */
package com.brineren.athavannews.model;

public class Status {
    public boolean active;
    public String message;

    public Status(boolean active, String message) {
        this.active = active;
        this.message = message;
    }
}
