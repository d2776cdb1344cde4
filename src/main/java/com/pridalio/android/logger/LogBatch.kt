package com.pridalio.android.logger

import java.util.UUID

/** Logs stored and sent together under one id. */
class LogBatch(val batchId: UUID, logs: List<LogData>) : ArrayList<LogData>(logs) {
    constructor(logs: List<LogData>) : this(UUID.randomUUID(), logs)
}
