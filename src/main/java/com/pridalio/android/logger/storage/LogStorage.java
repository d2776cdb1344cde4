package com.pridalio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogBatch;

/**
 * Defines an interface for persisting logs.
 */
public interface LogStorage {

    /**
     * Returns a batch of logs.
     *
     * @return a batch of logs
     */
    @Nullable
    LogBatch read() throws Exception;

    /**
     * Saves a batch of logs.
     *
     * @param batch a batch of logs
     */
    void write(@NonNull LogBatch batch) throws Exception;

    /**
     * Discards a batch from the queue without returning it.
     *
     * @param batch a batch of logs
     * @return whether the batch has been deleted successfully
     */
    boolean discardBatch(@NonNull LogBatch batch);

    /**
     * Returns the current count of saved log files.
     *
     * @return the current count of saved log files
     */
    int count();
}
