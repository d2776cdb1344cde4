package com.pridalio.android.gamebase.internalreport.rule

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    private var history: ReportedInfoContainer? = null
    private var runs = 0

    /** Hands an issue at [time] to the rule and returns how many times the command ran so far. */
    private fun Rule.issueAt(time: Long): Int {
        execute(time, history, { history = it }, { history = null }, { runs++ }, null, null)
        return runs
    }

    @Test
    fun equalZoneReportsOncePerUnitThenBacksOffAndResets() {
        val rule = EqualZoneRule(equalZoneUnit = 10, equalZonePeriod = 100, intervalUnit = 100, maxStep = 2)
        // equal zone: the first issue and then one per unit
        assertEquals(listOf(1, 1, 2, 2), listOf(0L, 5L, 10L, 15L).map { rule.issueAt(it) })
        // zone over: exponential windows of 100, 200, then 400 (maxStep 2), each reporting when it ends
        assertEquals(3, rule.issueAt(100))
        assertEquals(1, history!!.intervalStep)
        assertEquals(listOf(3, 4, 4, 5), listOf(150L, 300L, 350L, 700L).map { rule.issueAt(it) })
        assertEquals(2, history!!.intervalStep)
        // a quiet window resets the step: back to the equal zone, starting anew
        assertEquals(6, rule.issueAt(1200))
        assertEquals(ReportedInfoContainer(1200), history)
        assertEquals(6, rule.issueAt(1205))
    }

    @Test
    fun exponentialRuleMayHoldTheCommandWhenTheStepGrows() {
        val rule = ExponentialRule(runCommandWhenUpdateStep = false, intervalUnit = 100, maxStep = 1)
        assertEquals(listOf(1, 1, 1, 1, 1), listOf(0L, 50L, 100L, 150L, 300L).map { rule.issueAt(it) })
        assertEquals(ReportedInfoContainer(300, intervalStep = 1), history)
        // nothing happened in the window and the next one is over too: step 0 and the command runs
        assertEquals(2, rule.issueAt(900))
        assertEquals(0, history!!.intervalStep)
        // a rule whose window never opens drops the history and runs nothing
        assertEquals(2, ExponentialRule(intervalUnit = 0).issueAt(950))
        assertNull(history)
    }
}
