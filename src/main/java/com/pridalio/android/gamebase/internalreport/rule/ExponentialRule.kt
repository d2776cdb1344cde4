/*
 * Spaces reports out by a growing wait, which is intervalUnit times expBase raised to the step,
 * counted from initIssueTime. Issues inside the wait are only marked as occurred. The first issue
 * after the wait opens a new window, and it raises the step only if an issue was marked; otherwise
 * it resets the step to zero.
 */
package com.pridalio.android.gamebase.internalreport.rule

import kotlin.math.pow

open class ExponentialRule(
    private val runCommandWhenUpdateStep: Boolean = true,
    val intervalUnit: Long = 86400000L, // 1 day
    val expBase: Double = 2.0,
    val maxStep : Int = 3
): Rule {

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
    override fun reportIfDue(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnore: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        // Example: intervalUnit 1 day, expBase 2 and step 2 give 4 days. The pow result is
        // truncated to Long before the multiply.
        val duration = intervalUnit * expBase.pow(reportedInfo.intervalStep).toLong()
        val allowedIssueTime = reportedInfo.initIssueTime + duration

        // The issue is saved with issueOccurred = true but no command runs, and that flag lets the
        // next check raise the step.
        if (currTime < allowedIssueTime) {
            reportedInfo.copy(
                issueOccurred = true
            ).apply {
                saveHistoryFunc(this)
                onFinished?.invoke()
            }
            return
        }

        var updateStep = reportedInfo.intervalStep
        if (updateStep < maxStep) ++updateStep
        var runCommand = true
        // Example: step 0 with initIssueTime 0 allows issues from 1 day. A call at 1.5 days is
        // before 1 + 2 = 3 days, so if an issue was marked the step becomes 1; otherwise it resets
        // to 0.
        if (currTime < allowedIssueTime + intervalUnit * expBase.pow(updateStep).toLong() && reportedInfo.issueOccurred) {
            runCommand = runCommandWhenUpdateStep
        } else {
            updateStep = 0
        }
        ReportedInfoContainer(
            initIssueTime = currTime,
            intervalStep = updateStep
        ).apply {
            saveHistoryFunc(this)
            if (runCommand) {
                commandFunc()
            }
            onFinished?.invoke()
        }
    }

}
