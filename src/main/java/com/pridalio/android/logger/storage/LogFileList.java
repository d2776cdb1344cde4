/*
 * Gathers the files that a filter accepts in one directory and sorts them oldest first, by
 * modification time and then by name, so files with equal timestamps still come out in a fixed
 * order.
 */
package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The log files already in a directory that the filter accepts, oldest first (by modification
 * time, then name).
 */
class LogFileList extends ArrayList<LogFile> {

    LogFileList(@NonNull File directory, @NonNull FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        // listFiles returns null when the directory is absent or cannot be read, and the list then
        // stays empty.
        if (files != null) {
            for (File file : files) {
                add(new LogFile(file));
            }
        }
        Collections.sort(this, new Comparator<LogFile>() {

            @Override
            public int compare(LogFile a, LogFile b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
    }
}
