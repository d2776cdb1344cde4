package com.pridalio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.logger.LogBatch;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Utility class for thread-safe access to storage units.
 */
public final class LogStorageManager {

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once.
     */
    public static LogStorageManager getInstance() {
        return SingletonHolder.instance;
    }

    private LogStorageManager() {
        //EMPTY
    }

    private static final String DIRECTORY_PATH_FORMAT = "%1$s/toast/logger/%2$s";

    @NonNull
    private static String buildDirectoryPath(@NonNull Context context, @NonNull String bundleId) {
        // Gives "<filesDir>/toast/logger/<bundleId>", one directory per bundle ID.
        return String.format(DIRECTORY_PATH_FORMAT, context.getFilesDir().getAbsolutePath(), bundleId);
    }

    @NonNull
    private final Map<String, LogStorage> storages = new ConcurrentHashMap<>();

    /**
     * One thread runs every storage task for every bundle in submission order, so reads, writes
     * and removals never overlap. Callbacks also run on this thread. A synchronous method called
     * from a callback waits on a task queued behind itself and never returns.
     */
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Creates each bundle's storage on first use and reuses it afterwards; the context matters
     * only for that first creation. Synchronizing keeps two callers from creating two storages for
     * the same bundle.
     */
    @NonNull
    private synchronized LogStorage getStorage(@NonNull Context context, @NonNull String bundleId) {
        LogStorage storage = null;
        if (storages.containsKey(bundleId)) {
            storage = storages.get(bundleId);
        }
        if (storage == null) {
            storage = new DirectoryLogStorage(buildDirectoryPath(context, bundleId));
            storages.put(bundleId, storage);
        }
        return storage;
    }

    /**
     * Synchronously reads a batch from the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @return the batch at the head of the storage queue
     * @throws InterruptedException if the reading task is interrupted
     * @throws LogStorageException  if an exception occurs while reading batch
     */
    @Nullable
    @WorkerThread
    public LogBatch readBatch(@NonNull final Context context, @NonNull final String bundleId)
            throws InterruptedException, LogStorageException {
        Callable<LogBatch> callable = new Callable<LogBatch>() {

            @Override
            public LogBatch call() throws Exception {
                return getStorage(context, bundleId).read();
            }
        };
        // The caller blocks until the task finishes. If the caller is interrupted, the task is not
        // cancelled and may still run.
        Future<LogBatch> future = executor.submit(callable);
        try {
            // A null batch means the storage has nothing left to read.
            return future.get();
        } catch (ExecutionException e) {
            // Both checked and unchecked failures from the task arrive wrapped in
            // ExecutionException and are rewrapped here.
            throw new LogStorageException(e);
        }
    }

    /**
     * Asynchronously reads a batch from the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @param callback a callback that consumes result
     */
    public void readBatchAsync(@NonNull final Context context, @NonNull final String bundleId,
                               @NonNull final BatchCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    LogBatch result = getStorage(context, bundleId).read();
                    // A null batch with a null exception means the storage is empty.
                    callback.onResult(result, null);
                } catch (Exception e) {
                    callback.onResult(null, e);
                }
            }
        });
    }

    /**
     * Synchronously writes a batch to the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @param batch a batch to append to the end of the storage queue
     * @throws InterruptedException if writing task is interrupted
     * @throws LogStorageException if an exception occurs while writing batch
     */
    @WorkerThread
    public void writeBatch(@NonNull final Context context, @NonNull final String bundleId,
                           @NonNull final LogBatch batch)
            throws InterruptedException, LogStorageException {
        Callable<Void> callable = new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                getStorage(context, bundleId).write(batch);
                return null;
            }
        };
        Future<Void> future = executor.submit(callable);
        try {
            // Waiting here means the write has finished or failed before this method returns.
            future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Asynchronously writes a batch to the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @param batch a batch to append to the end of the storage queue
     * @param callback a callback that consumes result
     */
    public void writeBatchAsync(@NonNull final Context context, @NonNull final String bundleId,
                                @NonNull final LogBatch batch, @NonNull final ExceptionCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    getStorage(context, bundleId).write(batch);
                    // A null exception reports success.
                    callback.onResult(null);
                } catch (Exception e) {
                    callback.onResult(e);
                }
            }
        });
    }

    /**
     * Synchronously remove the given batch from the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @param batch a batch to be removed from the storage
     * @return whether the batch has been deleted successfully
     * @throws InterruptedException if removing task is interrupted
     * @throws LogStorageException if an exception occurs while removing batch
     */
    @WorkerThread
    public boolean removeBatch(@NonNull final Context context, @NonNull final String bundleId,
                               @NonNull final LogBatch batch)
            throws InterruptedException, LogStorageException {
        Callable<Boolean> callable = new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return getStorage(context, bundleId).discardBatch(batch);
            }
        };
        // The result is false when no file exists under the batch's ID, for example after its logs
        // were merged into another batch's file.
        Future<Boolean> future = executor.submit(callable);
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Asynchronously remove the given batch from the storage.
     *
     * @param context an android Context
     * @param bundleId a bundle id
     * @param batch a batch to be removed from the storage
     * @param callback a callback that consumes result
     */
    public void removeBatchAsync(@NonNull final Context context, @NonNull final String bundleId,
                                 @NonNull final LogBatch batch, @NonNull final BooleanCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Nothing catches exceptions here, so an unchecked exception from discardBatch
                // ends the task without calling the callback.
                boolean result = getStorage(context, bundleId).discardBatch(batch);
                callback.onResult(result);
            }
        });
    }

    /**
     * Defines a callback that consumes log batch.
     */
    public interface BatchCallback {
        /**
         * Consumes result with success or error occurred.
         *
         * @param batch a batch of logs or <code>null</code> on error
         * @param e an exception
         */
        void onResult(@Nullable LogBatch batch, @Nullable Exception e);
    }

    /**
     * Defines a callback that consumes nothing.
     */
    public interface ExceptionCallback {
        /**
         * Consumes only an exception
         *
         * @param e an exception
         */
        void onResult(@Nullable Exception e);
    }

    /**
     * Defines a callback that consumes a Boolean value.
     */
    public interface BooleanCallback {
        /**
         * Consumes result only.
         *
         * @param result a result value
         */
        void onResult(boolean result);
    }

    private static class SingletonHolder {
        @NonNull
        private static final LogStorageManager instance = new LogStorageManager();
    }
}
