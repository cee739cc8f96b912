/*
 * OkHttp interceptor that adds the app package name, version and build, and the device OS and OS
 * version, to every request. fromContext reads the first three from the package manager. The OS
 * values default to "Android" and the SDK level, for example "29". An instance can be passed to
 * DeviceApiClient or OAuthDeviceApiClient.
 */
package com.zalletra.guestuapi

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class EnvironmentHeadersInterceptor(private val packageName: String,
                                    private val appVersion: String,
                                    private val appBuild: String,
                                    private val system: String = "Android",
                                    private val systemVersion: String = Build.VERSION.SDK_INT.toString()
) : Interceptor {

    companion object {
        const val kAppBuild = "x-app-build"
        const val kAppName = "x-app-name"
        const val kAppVersion = "x-app-version"
        const val kSystem = "x-device-os"
        const val kSystemVersion = "x-device-os-version"

        fun fromContext(context: Context): EnvironmentHeadersInterceptor {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName becomes an empty header value, and a versionCode of 42 is sent as
            // "42".
            return EnvironmentHeadersInterceptor(context.packageName, packageInfo.versionName ?: "", packageInfo.versionCode.toString())
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a request that already has one of these
        // headers ends up with both values.
        return chain.proceed(
                chain.request().newBuilder()
                        .addHeader(kAppName, packageName)
                        .addHeader(kAppVersion, appVersion)
                        .addHeader(kAppBuild, appBuild)
                        .addHeader(kSystem, system)
                        .addHeader(kSystemVersion, systemVersion)
                        .build())
    }
}
