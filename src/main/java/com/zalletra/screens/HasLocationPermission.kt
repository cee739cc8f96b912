/*
 * Supplies a one-shot asynchronous answer to whether location permission is granted.
 */
package com.zalletra.screens

import io.reactivex.Single

interface HasLocationPermission {

    val locationPermissionOk : Single<Boolean>;

}
