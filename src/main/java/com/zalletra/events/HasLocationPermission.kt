/*
 * Exposes whether location permission is granted as a single asynchronous Boolean.
 */
package com.zalletra.events

import io.reactivex.Single

interface HasLocationPermission {
    val locationPermissionOk: Single<Boolean>
}
