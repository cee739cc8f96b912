/*
 * Wraps Play Services activity recognition in the RxPlayServicesApi base, binding it to
 * ActivityRecognition.API with Unit as the options value. requestActivityUpdates passes create a
 * factory that takes the argument create supplies and builds an ActivityUpdates action with the
 * requested detection interval, exposing the results as an Observable of
 * ActivityRecognitionResult.
 */
package xyz.norronex.rxplayservices.activityrecognition

import android.content.Context
import com.google.android.gms.common.api.Api
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import io.reactivex.Observable
import xyz.norronex.rxplayservices.activityrecognition.action.ActivityUpdates
import xyz.norronex.rxplayservices.base.ApiClientDescriptor
import xyz.norronex.rxplayservices.base.ApiDescriptor
import xyz.norronex.rxplayservices.base.RxPlayServicesApi

/**
 * An API for accessing Google Play Services Location Activity Recognition
 */
class RxActivityRecognitionApi(apiClientDescriptor: ApiClientDescriptor) :
        RxPlayServicesApi<Unit, Api.ApiOptions.NoOptions>(apiClientDescriptor, ApiDescriptor(ActivityRecognition.API, Unit ) ) {

    /**
     * Builds the ApiClientDescriptor from a plain Context.
     */
    constructor(context: Context) : this(ApiClientDescriptor(context))

    fun requestActivityUpdates(detectionIntervalMilliseconds: Int): Observable<ActivityRecognitionResult> {
        return create({
            ActivityUpdates(it, detectionIntervalMilliseconds)
        })
    }
}
