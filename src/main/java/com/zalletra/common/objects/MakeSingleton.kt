/*
 * Creates one instance lazily from a one-argument factory using double-checked locking; the
 * volatile field gives a lock-free fast path, and the factory runs once and is then released.
 */
package com.zalletra.common.objects

open class MakeSingleton<T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) return i

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
