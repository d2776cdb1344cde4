/*
 * Tests file storage of log batches, both through the LogStorageManager instance with a bundle
 * name and through DirectoryLogStorage directly. Writes append into the last file, so one read
 * gives every log written so far under the first batch's id. A batch that has been read is not
 * given out again, and it can be removed only once. A reopened storage reads the appended file
 * from disk and skips a file with a foreign name. A full last file takes no further appends.
 */
package com.pridalio.android.logger.storage

import com.pridalio.android.logger.LogBatch
import com.pridalio.android.logger.LogData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogStorageManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each body becomes a LogData with a single "body" field, so reads can be compared by body
     * alone.
     */
    private fun batch(vararg bodies: String) = LogBatch(bodies.map { LogData(mapOf("body" to it)) })

    private fun bodies(batch: LogBatch?) = batch!!.map { it.toJson().getString("body") }

    @Test
    fun writesAppendsIntoLastFileReadsBackAndDiscards() {
        val storage = LogStorageManager.getInstance()
        // A fresh bundle name keeps this test apart from batches that other tests have written
        // through the shared instance.
        val bundle = "storage-" + System.nanoTime()
        val first = batch("a")
        storage.writeBatch(app, bundle, first)
        storage.writeBatch(app, bundle, batch("b", "c"))

        // The writes "a" and "b","c" come back as one batch under the first batch's id, holding
        // all three bodies in write order.
        val read = storage.readBatch(app, bundle)
        assertEquals(first.batchId, read!!.batchId)
        assertEquals(listOf("a", "b", "c"), bodies(read))
        // The batch being held is not read again, and removing it succeeds only the first time.
        assertNull(storage.readBatch(app, bundle))
        assertTrue(storage.removeBatch(app, bundle, read))
        assertFalse(storage.removeBatch(app, bundle, read))
    }

    @Test
    fun reopenedStorageReadsAppendedFileFromDiskAndSkipsForeignName() {
        val dir = File(app.filesDir, "reopen")
        DirectoryLogStorage(dir.path).apply {
            write(batch("a"))
            write(batch("b"))
        }
        // The empty junk.tlog is modified a minute later than the real file, yet the reopened
        // storage skips it and reads the appended file.
        File(dir, "junk.tlog").apply { createNewFile(); setLastModified(System.currentTimeMillis() + 60_000) }

        val reopened = DirectoryLogStorage(dir.path)
        assertEquals(listOf("a", "b"), bodies(reopened.read()))
        assertNull(reopened.read())
    }

    @Test
    fun fullLastFileIsNotAppendedTo() {
        val storage = DirectoryLogStorage(File(app.filesDir, "full").path)
        // The 21,000-character body fills the last file, so "b" goes into a new file and comes
        // back from its own read.
        storage.write(batch("x".repeat(21_000)))
        storage.write(batch("b"))

        assertEquals(21_000, bodies(storage.read()).single().length)
        assertEquals(listOf("b"), bodies(storage.read()))
        // Both files are still counted after being read, so reading does not delete them.
        assertEquals(2, storage.count())
    }
}
