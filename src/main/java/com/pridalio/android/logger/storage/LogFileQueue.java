package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;

/**
 * The files waiting to be read, oldest at the head. Reading takes a file off the queue; a file
 * that is written again is queued again at the tail.
 */
class LogFileQueue {

    @NonNull
    private final ArrayDeque<LogFile> files;

    LogFileQueue(@NonNull Collection<LogFile> files) {
        this.files = new ArrayDeque<>(files);
    }

    /** Takes the next file to read off the queue, or null when it is empty. */
    @Nullable
    LogFile next() {
        return files.poll();
    }

    /** Takes the oldest file off the queue, to be deleted. */
    @Nullable
    LogFile oldest() {
        return files.poll();
    }

    /** The file queued last, still on the queue, or null. */
    @Nullable
    LogFile last() {
        return files.peekLast();
    }

    void add(@NonNull LogFile file) {
        files.add(file);
    }

    int size() {
        return files.size();
    }

    boolean isEmpty() {
        return files.isEmpty();
    }
}
