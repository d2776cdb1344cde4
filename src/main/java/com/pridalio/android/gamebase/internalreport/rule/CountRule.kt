package com.pridalio.android.gamebase.internalreport.rule

/**
 * Reports once, when the same issue has occurred [count] times; later occurrences are ignored
 * until the history is cleared.
 */
class CountRule(val count: Int = 2) : Rule {

    override fun isReportable(): Boolean = Rule.RuleUtil.isReportable(this)

    // The first occurrence is counted like the others rather than reported at once.
    override fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        ignoredFunc: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) = Rule.RuleUtil.execute(
        this, currTime, reportedInfo ?: ReportedInfoContainer(currTime),
        saveHistoryFunc, resetHistoryFunc, commandFunc, ignoredFunc, onFinished
    )

    override fun reportIfDue(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnore: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        val occurred = reportedInfo.intervalStep + 1
        saveHistoryFunc(reportedInfo.copy(lastIssueTime = currTime, intervalStep = occurred))
        if (occurred == count) commandFunc() else onIgnore?.invoke()
        onFinished?.invoke()
    }
}
