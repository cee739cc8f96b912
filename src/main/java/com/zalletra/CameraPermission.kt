package com.zalletra

import io.reactivex.subjects.PublishSubject

/**
 * The results of the camera permission request (the grant results, camera first), passed from
 * the activity that asked to the views waiting for it.
 */
val cameraPermissionRequestObservable: PublishSubject<IntArray> = PublishSubject.create()
