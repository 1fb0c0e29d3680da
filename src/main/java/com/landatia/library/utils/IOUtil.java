/*
 * Closes a Closeable when it is not null and discards any IOException from close; other exceptions
 * still propagate.
 */
package com.landatia.library.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * 关闭流，忽略异常
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
