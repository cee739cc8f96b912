/*
 * A success-or-failure value: Success carries a result and Failure carries a Throwable. Callers
 * branch through fold, the onSuccess and onFailure callbacks, or the getOr accessors. onSuccess
 * and onFailure return the same instance so they can be chained. Because the class is sealed, the
 * when expressions below cover every case without an else.
 */
package com.renleren.common.extensions

sealed class CFResult<out T> {

    class Success<out T>(val value: T) : CFResult<T>()
    class Failure<out T>(val exception: Throwable) : CFResult<T>()

    val isSuccess: Boolean
        get() = this !is Failure
    val isFailure: Boolean
        get() = this is Failure

    /**
     * A Success holding null also yields defaultValue, because getOrNull cannot tell it apart from
     * a Failure.
     */
    fun getOrDefault(defaultValue: @UnsafeVariance T): T {
        return getOrNull() ?: defaultValue
    }

    fun onSuccess(action: (T) -> Unit): CFResult<T> {
        // isSuccess is true for every non-Failure, and Success is the only other subclass, so the
        // cast holds.
        if (this.isSuccess) action((this as Success).value)
        return this
    }

    fun onFailure(action: (Throwable) -> Unit): CFResult<T> {
        exceptionOrNull()?.let { action(it) }
        return this
    }

    fun getOrNull(): T? = when (this) {
        is Failure -> null
        is Success -> value
    }

    @Throws(Throwable::class)
    fun getOrThrow(): T = when (this) {
        is Failure -> throw this.exception
        is Success -> value
    }

    fun exceptionOrNull(): Throwable? = when (this) {
        is Failure -> exception
        is Success -> null
    }

    inline fun <R> fold(
        onSuccess: (value: T) -> R,
        onFailure: (exception: Throwable) -> R
    ): R {
        return when (this) {
            is Success -> onSuccess(value)
            is Failure -> onFailure(exception)
        }
    }

    companion object {
        fun <T> success(value: T): Success<T> = Success(value)
        fun <T> failure(exception: Throwable): Failure<T> = Failure(exception)
    }

    override fun toString(): String =
        when (this) {
            is Success -> "Success($value)"
            is Failure -> "Failure($exception)"
        }
}
