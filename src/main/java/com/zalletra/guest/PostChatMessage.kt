/*
 * Posts a chat message fire-and-forget. It builds the Completable from GChat, wraps it in verbose
 * subscribe and dispose logging only when canLog, then subscribes and logs either completion or
 * the error.
 */
package com.zalletra.guest

import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.Completable
import io.reactivex.exceptions.CompositeException

object PostChatMessage {

    /**
     * A fresh GChat is created per call, and callers needing completion or errors subscribe to
     * this themselves.
     */
    fun postCompletable(text: String): Completable = GChat().post(text)

    fun post(text: String) {
        // The Disposable returned by subscribe is not kept, so callers cannot cancel the post.
        postCompletable(text)
                .let { if (canLog) it.doOnSubscribe { Log.v("PostChatMessage", "post [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}") } else it }
                .let { if (canLog) it.doOnDispose { Log.v("PostChatMessage", "post [Disposed]") } else it }
                .subscribe({
                    Log.d("PostChatMessage", "post: completed")
                }, {
                    // A CompositeException is unwrapped so each inner cause is logged with its own
                    // stack trace.
                    if (it is CompositeException) {
                        Log.w("PostChatMessage", "post: error: ${it.message}")
                        for (e in it.exceptions) Log.w("PostChatMessage", "  \\--> post: error ${e.message}", e)
                    } else
                        Log.w("PostChatMessage", "post: error: ${it.toString()}", it)
                })
    }
}
