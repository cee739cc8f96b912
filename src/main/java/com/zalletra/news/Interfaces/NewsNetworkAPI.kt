package com.zalletra.news.Interfaces

import com.zalletra.news.Objects.NewsObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Networking interface - Communications with the news API
 */

interface NewsNetworkAPI {
    /**
     * Request the news of a specified language - Returns the news data
     */
    @GET("api/news/{lang}?key=YOUR_API_KEY")
    fun getAllNewsByLang(@Path("lang") lang: String): Single<List<NewsObject?>>
}
