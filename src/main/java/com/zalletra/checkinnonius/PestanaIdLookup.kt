/*
 * Reads the hotel's Pestana id from the entity config, blocking the calling thread until the first
 * Loaded status arrives or the timeout passes, then returns the PESID setting.
 */
package com.zalletra.checkinnonius

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.EntityConfig
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeoutException

private object PestanaIdLookup : () -> String {
    override fun invoke(): String {
        val tag = EntityConfig.TAG
        val duration = CFDuration(1, 13)
        return EntityConfig.status
            .mapNotNull { if (it is EntityConfig.Status.Loaded) it else null }
            .firstOrError()
            .timeout(duration.getLongValue(), duration.asTimeUnit)
            .onErrorResumeNext(Function<Throwable, SingleSource<out EntityConfig.Status.Loaded>> { t ->
                // Timeout messages name the caller instead of "The source"
                val error = if (t is TimeoutException) {
                    TimeoutException(t.message!!.replaceFirst("The source", "$tag.blockingGet"))
                } else {
                    t
                }

                Single.error(error)
            })
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
            ?.settings
            ?.additionalConfigs
            ?.get("PESID") as String?
            ?: ""
    }
}

/**
 * The hotel's Pestana id (the entity setting PESID), or an empty string when it can't be had.
 */
internal fun pestanaIdDefault(): String = PestanaIdLookup()
