/*
 * Fetches URLs over a shared OkHttp client and returns the result as an RxJava Single: a string, a
 * Result-wrapped string, a Gson-parsed object or a saved file. Every public method goes through
 * request, which enqueues the call and emits the Response for status codes 200..399 or fails with
 * ServerError; the caller's map step then reads the body and closes it. getHttpClient derives a
 * per-call client from the lazy base client only when progress reporting or the certificate option
 * is asked for. asFile holds the wake and Wi-Fi locks from subscription until the Single ends or
 * is disposed.
 */
package com.renleren.common.utils

import com.renleren.common.extensions.trustAllCerts
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.Result
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.buffer
import okio.sink

@Suppress("unused", "MemberVisibilityCanBePrivate")
object DownloadUrl {

    internal val TAG = DownloadUrl::class.java.simpleName

    /**
     * Built on first use and shared by every call; the Drive interceptor is an application
     * interceptor, so it runs once per call and may issue a second request itself.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(DriveVirusWarningInterceptor())
                .build()
    }

    /**
     * asFile acquires this on subscribe and releases it in doFinally, so concurrent downloads
     * share it.
     */
    val locks = WakeWiFiLocks(TAG)

    /**
     * Raised by request for status codes outside 200..399; the message uses the HTTP reason
     * phrase.
     */
    class ServerError(response: Response) : IOException("Server returned error ${response.message}.")

    /**
     * Only ServerError becomes a failed Result; network IOExceptions and other errors still fail
     * the Single. A null body yields "".
     */
    @JvmStatic
    fun asResultString(url: String): Single<Result<String>> = request(url)
            .map { response: Response -> Result.success(response.body?.use { it.string() } ?: "") }
            .onErrorResumeNext { error: Throwable ->
                when (error) {
                    is ServerError -> Single.just(Result.failure<String>(error))
                    else -> Single.error<Result<String>>(error)
                }
            }

    @JvmStatic
    fun asString(url: String, trustAllCerts: Boolean = false): Single<String> =
            request(url, trustAllCerts = trustAllCerts).map { response: Response ->
                response.body?.use { it.string() }.orEmpty()
            }

    /**
     * Parses with a fresh Gson after logging the raw body.
     */
    fun <T> asObject(url: String, klass: Class<T>): Single<T> =
            request(url).map { response: Response ->
                response.body?.string().also { Log.d(DownloadUrl::class.java.simpleName, "GET <-- $it") }
                        .let { s -> GsonBuilder().create().fromJson(s, klass) }
            }


    /**
     * A non-null body is sent as a JSON POST; a null body leaves rb null, so request sends a plain
     * GET.
     */
    fun <T> asObject(url: String, body: Any?, klass: Class<T>): Single<T> {

        val gson = GsonBuilder().create()
        val rb: RequestBody? = body?.let { gson.toJson(it).toRequestBody("application/json".toMediaTypeOrNull()) }

        return request(url, rb).map { response: Response ->
            response.body.use { responseBody ->
                responseBody?.string().also { Log.d(DownloadUrl::class.java.simpleName, "GET <-- $it") }
                        .let { s -> gson.fromJson(s, klass) }
            }
        }
    }


    @JvmStatic
    fun asFile(url: String, fileOrDir: File, progressListener: ProgressListener? = null): Single<File> {
        // doFinally runs on success, error or disposal, so each acquire is paired with one
        // release.
        return request(url, progressListener = progressListener)
                .doOnSubscribe { locks.acquire() }
                .map { response -> saveResponse(fileOrDir, url, response) }
                .doFinally { locks.release() }
    }

    /**
     * A directory target gets a derived file name; any other path is written as given, replacing
     * existing content.
     */
    private fun saveResponse(fileOrDir: File, url: String, response: Response): File {
        val saveFile = when {
            fileOrDir.isDirectory -> {
                val fileName = when {
                    // For Drive, the name comes from Content-Disposition, e.g. attachment;
                    // filename="app.apk" gives app.apk; otherwise it is the last path segment of
                    // the final network request, after redirects. Either one being null falls back
                    // to "download".
                    url.contains("drive.google.com") -> response.header("content-disposition")?.let { "filename=\"(.*?)\"".toRegex().find(it)?.groupValues?.get(1) }
                    else -> response.networkResponse?.request?.url?.pathSegments?.last()
                } ?: "download"
                val file = File(fileOrDir, fileName)
                // Rejects names that resolve outside the directory: "../x" or "a/b" each have a
                // parent other than fileOrDir.
                if (file.canonicalFile.parentFile != fileOrDir.canonicalFile) {
                    throw IOException("Invalid file name: $fileName")
                }
                file
            }
            else -> fileOrDir
        }

        // Streams the body straight to disk; use closes both the body and the sink even when
        // writing throws.
        requireNotNull(response.body) {
            "request body is null"
        }.use { responseBody ->
            saveFile.sink().buffer().use { sink ->
                sink.writeAll(responseBody.source())
            }
        }
        return saveFile
    }

    @JvmStatic
    private fun request(
            url: String,
            postBody: RequestBody? = null,
            progressListener: ProgressListener? = null,
            trustAllCerts: Boolean = false,
    ): Single<Response> = Single.create<Response> { emitter ->
        Log.d(DownloadUrl::class.java.simpleName, "GET --> $url")

        val request = Request.Builder()
                .url(url)
                .let { builder -> postBody?.let { builder.post(it) } ?: builder }
                .build()

        val httpClient: OkHttpClient = getHttpClient(progressListener, trustAllCerts)
        val call = httpClient.newCall(request)
        // Disposing the Single cancels the call; OkHttp then reports onFailure, and tryOnError
        // drops the error instead of delivering it to a disposed emitter.
        emitter.setCancellable { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(DownloadUrl::class.java.simpleName, "GET <-- $e")
                emitter.tryOnError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessfulOrRedirect()) {
                    // No subscriber will close a response after disposal, so it is closed here to
                    // free the connection.
                    if (emitter.isDisposed) response.close() else emitter.onSuccess(response)
                } else {
                    // The error response is closed here because no caller ever receives it.
                    emitter.tryOnError(ServerError(response))
                    response.close()
                }
            }
        })

    }.subscribeOn(Schedulers.io())

    /**
     * Returns the base client unchanged when neither option is set; otherwise newBuilder copies it
     * (sharing its connection pool and dispatcher), adds progress reporting as a network
     * interceptor and applies the certificate override.
     */
    private fun getHttpClient(progressListener: ProgressListener?, trustAllCerts: Boolean) =
            (
            progressListener?.let { pl -> client.newBuilder().addNetworkInterceptor(ProgressInterceptor(pl)) } ?: null
            ).let { builder ->
                if (trustAllCerts) (builder ?: client.newBuilder()).trustAllCerts() else builder
            }?.build() ?: client
}
