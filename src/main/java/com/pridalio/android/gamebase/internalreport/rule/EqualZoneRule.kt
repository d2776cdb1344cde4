/*
 * Throttles reports in two phases: within equalZonePeriod of initIssueTime the command runs at
 * most once per equalZoneUnit since lastIssueTime. Once that zone has passed, or a step is already
 * recorded, each decision goes to an ExponentialRule. State comes in as a ReportedInfoContainer
 * and leaves only through saveHistoryFunc, so the caller keeps the history between calls.
 */
package com.pridalio.android.gamebase.internalreport.rule

import androidx.annotation.VisibleForTesting

/**
 * nextRule is built by default from this rule's intervalUnit, expBase and maxStep. If a nextRule
 * is passed in, its own settings govern the handoff instead.
 */
class EqualZoneRule(
    val equalZoneUnit: Long = 3600000L, // 1 hour
    val equalZonePeriod: Long = 86400000L, // 1 day
    val intervalUnit: Long = 86400000L, // 1 day
    val expBase: Double = 2.0,
    val maxStep: Int = 5,
    private val nextRule: ExponentialRule = ExponentialRule(
        runCommandWhenUpdateStep = true,
        intervalUnit = intervalUnit,
        expBase = expBase,
        maxStep = maxStep
    )
) : Rule {

    override fun isReportable(): Boolean = Rule.RuleUtil.isReportable(this)
    override fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        ignoredFunc: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) = Rule.RuleUtil.execute(
        rule = this,
        currTime =  currTime,
        reportedInfo = reportedInfo,
        saveHistoryFunc = saveHistoryFunc,
        resetHistoryFunc = resetHistoryFunc,
        commandFunc = commandFunc,
        onIgnore = ignoredFunc,
        onFinished = onFinished
    )

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    override fun reportIfDue(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnore: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        // A positive step can only come from the exponential phase, so that phase simply
        // continues.
        if (reportedInfo.intervalStep > 0) {
            return nextRule.reportIfDue(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnore, onFinished)
        }
        // Example with the defaults: with lastIssueTime 0, a call at 30 min is under 1 h and is
        // ignored, while a call at 2 h falls through to the zone check.
        if (currTime - reportedInfo.lastIssueTime < equalZoneUnit) {
            onIgnore?.invoke()
            onFinished?.invoke()
            return
        } else if (currTime - reportedInfo.initIssueTime < equalZonePeriod) { // case: Equal Zone 내에서 Equal 존이 끝나지 않음
            // Only lastIssueTime moves here, so the zone still ends one equalZonePeriod after the
            // first issue.
            reportedInfo.copy(
                lastIssueTime = currTime,
                issueOccurred = true
            ).apply {
                saveHistoryFunc(this)
                commandFunc()
                onFinished?.invoke()
            }
            return
        }// case: Equal Zone이 끝남
        return nextRule.reportIfDue(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnore, onFinished)
    }

}
