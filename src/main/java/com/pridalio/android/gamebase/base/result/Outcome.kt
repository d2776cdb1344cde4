package com.pridalio.android.gamebase.base.result

/** The result of a call: a Success with its value or a Failure with its error. */
sealed class Outcome<out E, out V> {
    data class Success<out V>(val value: V) : Outcome<Nothing, V>()
    data class Failure<out E>(val error: E) : Outcome<E, Nothing>()

    companion object {
        @JvmStatic fun <V> success(value: V): Outcome<Nothing, V> = Success(value)
        @JvmStatic fun <E> failure(error: E): Outcome<E, Nothing> = Failure(error)
    }
}
