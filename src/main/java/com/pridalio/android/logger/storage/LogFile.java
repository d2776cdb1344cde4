/*
 * Treats one log file as a File holding a run of serialized LogData objects and keeps an in-memory
 * copy of them. getLogs reads the file once and then serves the cache. saveLogs loads or resets
 * that cache, writes the new entries and adds them to it, so cache and file match only while
 * writes go through the same instance. writeLogs opens a plain object stream for a new or
 * overwritten file and an AppendingObjectOutputStream when adding to an existing one.
 */
package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.util.AppendingObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

class LogFile extends File {

    /**
     * Declared because File is Serializable.
     */
    private static final long serialVersionUID = -7494523098902618793L;

    @Nullable
    private List<LogData> mCachedLogs;

    LogFile(@NonNull String path) {
        super(path);
    }

    LogFile(@NonNull File path) {
        // Keeps only the absolute path, so a relative File becomes absolute here.
        super(path.getAbsolutePath());
    }

    @NonNull
    private List<LogData> readLogs() throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        List<LogData> logDataList = new ArrayList<>();

        try {
            fis = new FileInputStream(this);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);

            // Reading stops only through EOFException; since the stream is opened inside the try,
            // a zero-byte file or one with only a header yields an empty list.
            while (true) {
                logDataList.add((LogData)ois.readObject());
            }
        } catch(EOFException e) {
            // End of the file reached; all logs have been read.
        } finally {
            // Streams close outermost first, and closing a wrapper also closes what it wraps, so
            // the later closes repeat it.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logDataList;
    }

    @NonNull
    List<LogData> getLogs() throws IOException, ClassNotFoundException {
        // The cached list itself is returned, so callers see later saveLogs additions and share
        // any change they make to it.
        if (mCachedLogs != null) {
            return mCachedLogs;
        }
        mCachedLogs = readLogs();
        return mCachedLogs;
    }

    private void writeLogs(@NonNull List<LogData> list, boolean append) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            // A missing file always gets a fresh stream with its own header, even when append is
            // requested.
            if (!exists() || !append) {
                fos = new FileOutputStream(this, false);
                bos = new BufferedOutputStream(fos);
                oos = new ObjectOutputStream(bos);
            } else {
                fos = new FileOutputStream(this, true);
                bos = new BufferedOutputStream(fos);
                // Appending to an existing file uses AppendingObjectOutputStream so the new
                // objects follow the earlier ones in the same file.
                oos = new AppendingObjectOutputStream(bos);
            }
            for (LogData data : list) {
                oos.writeObject(data);
            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void saveLogs(@NonNull List<LogData> list, boolean append) throws IOException, ClassNotFoundException {
        if (mCachedLogs == null) {
            // Loading the existing entries first lets the cache hold old plus new entries after an
            // append; without it only the new ones would be cached.
            if (exists() && append) {
                mCachedLogs = readLogs();
            } else {
                mCachedLogs = new ArrayList<>();
            }
        } else if (!append) {
            // Overwriting drops the cached entries to match the truncated file.
            mCachedLogs.clear();
        }
        // The cache is extended only after the write returns without throwing.
        writeLogs(list, append);
        // Example: 3 cached entries plus an append of 2 leaves 5 cached; the same 2 with append
        // false leaves 2.
        mCachedLogs.addAll(list);
    }
}
