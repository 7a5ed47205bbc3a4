package com.sc.lk.upload;

/** Told how many bytes of an upload have been written. */
public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
