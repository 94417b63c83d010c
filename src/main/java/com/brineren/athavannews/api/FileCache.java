/*
 * Stores and reads strings as UTF-8 files inside the app's cache directory, under names the caller
 * chooses. A read returns null when the file is missing or an I/O error occurs, and a failed write
 * is dropped without notice.
 */
package com.brineren.athavannews.api;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Keeps API answers as files in the app's cache directory.
 */
public class FileCache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return the cached text, or null when there is none or it cannot be read
     */
    public static String readCache(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length when it is opened; the loop stops early at end
        // of stream, so a shorter file gives only the bytes actually read.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces any file of the same name; write errors are swallowed, so the caller cannot tell
     * whether the data was saved.
     */
    public static void writeCache(Context context, String name, String data) {
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            out.write(data.getBytes(UTF_8));
        } catch (IOException ignored) {
        }
    }
}
