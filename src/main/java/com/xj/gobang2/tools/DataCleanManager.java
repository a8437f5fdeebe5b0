package com.xj.gobang2.tools;

import android.content.Context;

import java.io.File;

/** Empties the app's cache folders. */
public class DataCleanManager {

    /** Returns true when everything in the cache folders was deleted. */
    public static boolean clearAllCache(Context context) {
        // The internal cache is cleared first, then the external cache when the device has one;
        // getExternalCacheDir returns null when it is unavailable.
        boolean cleared = deleteContents(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            cleared &= deleteContents(context.getExternalCacheDir());
        }
        return cleared;
    }

    /**
     * Deletes everything inside dir, depth first, so each folder is emptied before its own delete
     * call; dir itself is kept. &= keeps going after a failure and reports false at the end, and a
     * null listing counts as success.
     */
    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleted &= deleteContents(file);
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
