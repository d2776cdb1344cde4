package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A task's report history: when its issue first and last occurred, its back-off step (CountRule:
 * how often it occurred) and whether it occurred again inside the current window.
 */
data class ReportedInfoContainer(
    val initIssueTime: Long,
    val lastIssueTime: Long = initIssueTime,
    val intervalStep: Int = 0,
    val issueOccurred: Boolean = false
) : ValueObject()
