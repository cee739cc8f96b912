/*
 * Declares how callers check whether the service is reachable and run a member change as a
 * Completable.
 */
package com.zalletra.changelocation

import android.content.Context
import io.reactivex.Completable

interface ChangeLocationInteractor {
    fun isServiceUp(context: Context):Boolean
    fun changeLocation(context: Context, askForConfirmation: Boolean): Completable
}
