/*
 * For successful Google Drive responses that are not APK content, searches the HTML body for a
 * "/uc?" link. When the link is found, it repeats the request with that query and the page's
 * cookies, so the caller receives the linked download instead of the page.
 */
package com.renleren.common.utils

import androidx.core.text.HtmlCompat
import okhttp3.Interceptor
import okhttp3.Response

class DriveVirusWarningInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (request.url.host.contains("drive.google.com") && response.isSuccessful && response.header("Content-Type") != "application/vnd.android.package-archive") {
            response.body?.use { it.string() }?.let { s ->

                "href=\"/uc\\?(.*?)\"".toRegex().find(s)?.let { result ->
                    val newQuery: String = result.groupValues[1]
                    // HtmlCompat decodes entities in the href, e.g. id=X&amp;confirm=t becomes
                    // id=X&confirm=t; only the query is replaced, while the scheme, host and path
                    // stay the same.
                    val newUrl = request.url.newBuilder().encodedQuery(HtmlCompat.fromHtml(newQuery, 0).toString()).build()
                    Log.d(DownloadUrl.TAG, "CLIENT-Virus-Warning: new URL: $newUrl")

                    // Cookies set by the warning page are sent back as cookie headers on the
                    // retried request.
                    val cookies = response.headers("set-cookie")

                    return chain.proceed(request.newBuilder()
                            .apply { cookies.forEach { addHeader("cookie", it) } }
                            .url(newUrl)
                            .build())
                } ?: Log.d(DownloadUrl.TAG, "CLIENT-Virus-Warning: Failed to find new url on body: ${s}")
            }
        }
        return response
    }

}
