/*
 * Answers questions about a GamebaseException by checking its nullness and code against
 * GamebaseError's constants.
 */
package com.pridalio.android.gamebase.base

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Questions about a GamebaseException: a null exception means success.
 */
@OptIn(ExperimentalContracts::class)
object GamebaseExceptionUtil {
    private val USER_CANCELED_CODES = setOf(GamebaseError.AUTH_USER_CANCELED, GamebaseError.PURCHASE_USER_CANCELED)
    private val EXTERNAL_LIBRARY_CODES = setOf(
        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
        GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
        GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR
    )

    @JvmStatic
    fun isSuccess(e: GamebaseException?): Boolean {
        // The contract lets Kotlin callers treat e as non-null after a false result, as in if
        // (!isSuccess(e)) e.code.
        contract { returns(false) implies (e != null) }
        return e == null
    }

    /** True when the call failed because the SDK has not finished initializing. */
    @JvmStatic
    fun isStillInitializing(e: GamebaseException?): Boolean = e?.code == GamebaseError.NOT_INITIALIZED

    /**
     * A null exception is never a cancel. Only AUTH_USER_CANCELED and PURCHASE_USER_CANCELED
     * count; every other code gives false.
     */
    @JvmStatic
    fun isUserCanceled(e: GamebaseException?): Boolean = e != null && e.code in USER_CANCELED_CODES

    @JvmStatic
    fun isExternalLibraryError(e: GamebaseException?): Boolean = e != null && e.code in EXTERNAL_LIBRARY_CODES
}
