/*
 * Adds a User-Agent header to every OkHttp request. The header holds the OS, package name, version
 * code, entity, and GP id. `fromContext` collects these values once, blocking for up to one second
 * while it waits for the entity configuration to load. The resulting string is fixed for the life
 * of the interceptor.
 */
package com.zalletra.common

import android.content.Context
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.ASCIIfyPattern
import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import io.reactivex.Single
import java.text.Normalizer
import java.util.Calendar
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptorRequest(private val operativeSystem: String,
                                  private val packageName: String,
                                  private val appBuild: String,
                                  private val entity: String,
                                  private val gpID: String) : Interceptor {

    /**
     * Format: operative system; package name; <app build>; entity id:entity name; GP id
     */
    fun userAgentString() = "$operativeSystem; $packageName; <$appBuild>; $entity; $gpID"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // `addHeader` appends, so a User-Agent header already on the request is kept alongside
        // this one.
        val requestWithuserAgent = request.newBuilder().addHeader("User-Agent", userAgentString()).build()
        return chain.proceed(requestWithuserAgent)
    }

    companion object {
        /**
         * Blocks the calling thread for at most one second.
         */
        fun fromContext(context: Context): UserAgentInterceptorRequest {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            val packageName = context.packageName
            val appBuild = pi.versionCode.toString()
            val duration = CFDuration(1, Calendar.SECOND)
            val tag = EntityConfig.TAG
            // Takes the first `Loaded` status or times out after one second. The timeout error is
            // wrapped, then turned into an empty result by `onErrorComplete`, so the entity field
            // becomes "". When an entity is present, an id of 42 gives "42:" followed by the
            // English name with the pattern's matches removed.
            val entity = EntityConfig.status
                    .mapNotNull { it as? EntityConfig.Status.Loaded }
                    .firstOrError()
                    .timeout(duration.getLongValue(), duration.asTimeUnit)
                    .onErrorResumeNext { e: Throwable ->
                        Single.error<EntityConfig.Status.Loaded>(RuntimeException("$tag: blockingGet", e))
                    }
                    .toMaybe()
                    .onErrorComplete().blockingGet()?.entity
                    ?.let {
                        // ASCII-fy the English name: decompose accents, then strip the matched characters
                        val normalized = Normalizer.normalize(it.nameEn, Normalizer.Form.NFD)
                        "${it.id}:${ASCIIfyPattern.replace(normalized, "")}"
                    } ?: ""

            // The GP id is included only for GP builds. When the entity is also missing, the
            // header ends like "Android; <package>; <57>; ; ".
            val gpID = if (AppObservables.build.isGP) AppObservables.gpId else ""
            return UserAgentInterceptorRequest("Android", packageName, appBuild, entity, gpID)
        }
    }
}
