/*
 * Keeps at most one JWMMobileKeyData in memory; the setters replace or clear it, and
 * getCurrentMobileData and isReady read it.
 */
package com.zalletra.doorlock.jwm

import io.reactivex.Single

class JWMSDKWrapper {
    companion object {
        private val TAG: String = JWMSDKWrapper::class.java.simpleName
    }

    private var mobileKeyData: JWMMobileKeyData? = null

    fun getCurrentMobileData(): JWMMobileKeyData? = mobileKeyData

    fun setMobileKeyData(data: JWMMobileKeyData) {
        this.mobileKeyData = data
    }

    fun clearMobileKeyData() {
        this.mobileKeyData = null
    }

    fun isReady(): Single<Boolean> {
        // Single.just takes the value at call time, so a later set or clear does not change a
        // Single already returned.
        return Single.just(this.mobileKeyData != null)
    }

    fun openDoor(): Single<Boolean> {
        return Single.just(false)
    }

}
