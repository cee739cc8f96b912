/*
 * Wraps Firebase's callback-based one-shot read in a suspend call, so callers get the value at a
 * database reference as a typed result or a thrown exception.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Reified T lets the class be handed to getValue at runtime; a single-value listener fires one
 * callback, which resumes the coroutine once.
 */
suspend inline fun <reified T> DatabaseReference.load(): T = suspendCoroutine<T> { continuation ->
    addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onCancelled(dbError: DatabaseError) {
            // The error is logged here, then the same failure is raised at the caller's suspend
            // point.
            Log.e("DatabaseReference", "DatabaseError", dbError.toException())
            continuation.resumeWithException(dbError.toException())
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The snapshot is mapped to T through Firebase's class-based deserialization.
            continuation.resume(dataSnapshot.getValue(T::class.java))
        }
    })
}
