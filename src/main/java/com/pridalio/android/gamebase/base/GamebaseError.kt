/*
 * Defines numeric error codes and factories that wrap them in GamebaseException.
 * GamebaseExceptionUtil groups the cancel and external-library codes by these values.
 */
package com.pridalio.android.gamebase.base

/**
 * Gamebase error codes and the factory the modules build their GamebaseExceptions with.
 */
object GamebaseError {
    const val NOT_INITIALIZED = 1
    const val NOT_LOGGED_IN = 2
    const val INVALID_PARAMETER = 3
    const val NOT_SUPPORTED = 10
    const val AUTH_USER_CANCELED = 3001
    const val AUTH_EXTERNAL_LIBRARY_ERROR = 3009
    const val PURCHASE_USER_CANCELED = 4001
    const val PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201
    const val PUSH_EXTERNAL_LIBRARY_ERROR = 5101
    const val SOCKET_ERROR = 110
    const val SERVER_UNKNOWN_ERROR = 8999

    @JvmStatic
    fun newError(domain: String, code: Int): GamebaseException = GamebaseException(domain, code)

    /**
     * The message becomes the cause's message, through GamebaseException's secondary constructor.
     */
    @JvmStatic
    fun newError(domain: String, code: Int, cause: Throwable?): GamebaseException =
        GamebaseException(domain, code, cause)

    /**
     * Used where the error should say more; for example, IdPProviderImpl appends which provider
     * has no adapter.
     */
    @JvmStatic
    fun newErrorWithAppendMessage(domain: String, code: Int, message: String?): GamebaseException =
        GamebaseException(domain, code, message)

    @JvmStatic
    fun newErrorWithAppendMessage(domain: String, code: Int, message: String?, cause: Throwable?): GamebaseException =
        GamebaseException(domain, code, message, cause)
}
