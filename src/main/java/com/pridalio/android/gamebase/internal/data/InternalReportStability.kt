package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

/** The internal report's setting for each zone. */
class InternalReportStability(
    val alpha: LaunchingStability? = null,
    val beta: LaunchingStability? = null,
    val real: LaunchingStability? = null
) : ValueObject()
