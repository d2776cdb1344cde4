package com.pridalio.android.gamebase.internalreport.rule

/**
 * Decides from a task's saved history whether a repeated report runs now.
 */
interface Rule {
    fun isReportable(): Boolean

    fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        ignoredFunc: (() -> Unit)?,
        onFinished: (() -> Unit)?
    )

    fun reportIfDue(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnore: (() -> Unit)?,
        onFinished: (() -> Unit)?
    )

    object RuleUtil {
        /** A rule whose windows could never open (no positive unit, base below 1) reports nothing. */
        fun isReportable(rule: Rule): Boolean = when (rule) {
            is EqualZoneRule -> rule.equalZoneUnit > 0 && rule.intervalUnit > 0 && rule.expBase >= 1.0 && rule.maxStep >= 0
            is ExponentialRule -> rule.intervalUnit > 0 && rule.expBase >= 1.0 && rule.maxStep >= 0
            is CountRule -> rule.count > 0
            else -> false
        }

        /**
         * An unreportable rule drops the history and ignores the call; without history the first
         * issue is saved and reported at once; otherwise the rule's reportIfDue decides.
         */
        fun execute(
            rule: Rule,
            currTime: Long,
            reportedInfo: ReportedInfoContainer?,
            saveHistoryFunc: (ReportedInfoContainer) -> Unit,
            resetHistoryFunc: () -> Unit,
            commandFunc: () -> Unit,
            onIgnore: (() -> Unit)?,
            onFinished: (() -> Unit)?
        ) {
            if (!rule.isReportable()) {
                resetHistoryFunc()
                onIgnore?.invoke()
                onFinished?.invoke()
            } else if (reportedInfo == null) {
                saveHistoryFunc(ReportedInfoContainer(initIssueTime = currTime))
                commandFunc()
                onFinished?.invoke()
            } else {
                rule.reportIfDue(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnore, onFinished)
            }
        }
    }
}
