/*
 * Copies an input stream to an output stream in 1024-byte chunks until read returns -1. An
 * exception is printed and ends the copy early, and neither stream is closed or flushed.
 */
package com.zalvito.buyer.utils;

import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoaderUtils {

    public static void CopyStream(InputStream inputStream, OutputStream outputStream) {
        final int BUFFER_SIZE = 1024;
        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            while (true) {
                int count = inputStream.read(bytes, 0, BUFFER_SIZE);
                if (count == -1) {
                    return;
                }
                outputStream.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
