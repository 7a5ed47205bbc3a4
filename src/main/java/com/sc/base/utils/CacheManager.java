package com.sc.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.sc.lk.education.App;

import java.io.File;

/** The app's disk caches: its cache folders, where Glide keeps its image cache too. */
public class CacheManager {

    public static long getDiskCacheSize() {
        Context context = App.getInstance();
        return size(context.getCacheDir()) + size(context.getExternalCacheDir());
    }

    /** Empties the cache folders, on the calling thread, and Glide's memory cache, on the main thread. */
    public static void clearDiskCache() {
        Context context = App.getInstance();
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        // Folders stay, so Glide's open disk cache keeps its folder.
        for (File child : children) {
            if (child.isDirectory()) {
                clear(child);
            } else {
                child.delete();
            }
        }
    }
}
