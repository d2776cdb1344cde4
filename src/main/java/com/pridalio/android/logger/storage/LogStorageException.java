package com.pridalio.android.logger.storage;

/**
 * Thrown when a storage task fails; the cause is the task's failure.
 */
public class LogStorageException extends Exception {

    LogStorageException(Throwable cause) {
        super(cause);
    }
}
