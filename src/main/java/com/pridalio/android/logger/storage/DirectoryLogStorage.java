/*
 * Persists log batches as serialized .tlog files in one directory, each named after a batch UUID.
 * The constructor lists the matching files into a queue. write either appends a batch to the
 * queue's last file while that file is under the size limit or starts a new file, and it deletes
 * the oldest file once the count limit is passed. read takes files from the queue and turns each
 * into a batch keyed by its file name. read, write and discardBatch synchronize on the instance.
 */
package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

class DirectoryLogStorage implements LogStorage {

    /**
     * Once the queue holds more than this many files, write deletes one file per call.
     */
    private final static int MAX_FILE_COUNT = 100;
    /**
     * 20480 bytes; a last file at or above this, or a batch estimated at or above it, makes write
     * start a new file instead of appending.
     */
    private final static long MAX_FILE_SIZE = 1024 * 20;
    private final static String FILE_EXTENSION = ".tlog";

    @NonNull
    private final File directory;

    @NonNull
    private final LogFileQueue queue;

    DirectoryLogStorage(@NonNull String path) {
        directory = new File(path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                // Failure is only reported, and construction still goes on.
                System.out.println("Failed to create log storage directory.");
            }
        }

        LogFileList files = new LogFileList(directory, new FilenameFilter() {

            @Override
            public boolean accept(File file, String name) {
                // The match ignores case, so a name ending in ".TLOG" is accepted too.
                return name.toLowerCase().endsWith(FILE_EXTENSION);
            }
        });
        queue = new LogFileQueue(files);
    }

    @Nullable
    @Override
    public synchronized LogBatch read() throws Exception {
        LogFile file = queue.next();
        if (file != null && file.exists()) {
            // Strips the last extension, so "x.tlog" yields "x", which must then parse as a UUID.
            String batchId = file.getName().replaceFirst("[.][^.]+$", "");
            try {
                return new LogBatch(UUID.fromString(batchId), file.getLogs());
            } catch (IllegalArgumentException e) {
                // A file whose name is not a UUID is skipped rather than failing the read.
                e.printStackTrace();
            }
        }
        // Moves on to the next queued file when this one was missing or misnamed, one recursion
        // level per skipped file, and returns null once the queue is empty.
        return (queue.isEmpty()) ? null : read();
    }

    @Override
    public synchronized void write(@NonNull LogBatch batch) throws Exception {
        String filename = fileName(batch.getBatchId());
        LogFile file = new LogFile(filename);

        if (!file.exists()) {
            // Append to last file if possible, otherwise create new file.
            LogFile lastFile = queue.last();
            // Example: a last file of 15000 bytes and a batch estimated at 3000 bytes is appended
            // to; a 20480-byte last file or a 25000-byte batch gets a new file.
            if (lastFile == null || !lastFile.exists()
                    || lastFile.length() >= MAX_FILE_SIZE || estimateSize(batch) >= MAX_FILE_SIZE) {
                file.saveLogs(batch, false);
            } else {
                file = lastFile;
                file.saveLogs(batch, true);
                // Returns early so the last file, already queued, is not added again and no
                // trimming runs.
                return;
            }
        }
        queue.add(file);

        // Remove old batch when total count exceeds max.
        if (queue.size() > MAX_FILE_COUNT) {
            // At most one file is dropped per write, matching the at most one file each write
            // adds.
            LogFile oldest = queue.oldest();
            if (oldest.exists() && !oldest.delete()) {
                System.out.println("Failed to delete file.");
            }
        }
    }

    @Override
    public synchronized boolean discardBatch(@NonNull LogBatch batch) {
        String filename = fileName(batch.getBatchId());
        LogFile file = new LogFile(filename);
        // Deletes only the file named after this batch's id and returns false when no such file
        // exists or deletion fails.
        return file.delete();
    }

    @Override
    public int count() {
        // Counts every entry in the directory, not only .tlog files, and gives 0 when the listing
        // fails.
        File[] files = directory.listFiles();
        return files == null ? 0 : files.length;
    }

    @NonNull
    private String fileName(@NonNull UUID batchId) {
        // Builds the absolute path directory/batchId.tlog, whose name read later parses back into
        // the id.
        return directory.getAbsolutePath() + File.separator + batchId + FILE_EXTENSION;
    }

    @VisibleForTesting
    static long estimateSize(@NonNull LogBatch batch) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(baos);
            for (LogData log : batch) {
                oos.writeObject(log);
            }
            return baos.toByteArray().length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // On a serialization error the maximum size is returned, which makes write start a new
        // file rather than append.
        return MAX_FILE_SIZE;
    }
}
