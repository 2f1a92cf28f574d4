package com.symero.tun.download;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the download loop.
 */
public class DownloadIO {

    /** Closes each stream that is not null; a failed close doesn't stop the others. */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
