/*
 * Turns raw paged responses into PagedResults using three paging headers, and fetches complete
 * lists across pages. requestAll trusts the first page's total and page size to request every
 * remaining page. requestAllWithoutHeaders asks for 25 items at a time until a page comes back
 * short.
 */
package com.zalletra.guestuapi

import io.reactivex.Single
import io.reactivex.Single.concat
import io.reactivex.Single.just
import kotlin.math.ceil
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

private const val pageHeader = "X-Paging-Page"
private const val sizeHeader = "X-Paging-Size"
private const val totalHeader = "X-Paging-Total"

/**
 * A missing or non-numeric header, or an absent body, throws IllegalStateException.
 */
fun <T> Response<List<T>>.convert(): PagedResults<T> =
        PagedResults(
                headers()[pageHeader]?.toIntOrNull() ?: throw IllegalStateException("Header $pageHeader is missing"),
                headers()[sizeHeader]?.toIntOrNull() ?: throw IllegalStateException("Header $sizeHeader is missing"),
                headers()[totalHeader]?.toIntOrNull() ?: throw IllegalStateException("Header $totalHeader is missing"),
                body() ?: throw IllegalStateException("Body is missing!"))

fun <T> Result<List<T>>.convert(): PagedResults<T> =
        response()?.let {
            if(!it.isSuccessful) throw HttpException(it)
            it.convert()
        } ?: throw error()!!

fun <T> requestAll(f: (Int) -> Single<PagedResults<T>>) = f(1).flatMap {

    if(it.hasNextPage)
        // For a total of 60 and a page size of 25, ceil(2.4) gives 3, so pages 2 and 3 follow page
        // 1 in order.
        concat(listOf(just(it)) + (2..(ceil(it.total.toDouble() / it.pageSize)).toInt()).map(f)).toList()
    else just(listOf(it))
}.map { it.flatMap { it.data } }

// Keeps requesting pages while every page so far came back full.
private fun <T> requestAllWithoutHeadersNext(pageSize: Int, function: (Int, Int) -> Single<List<T>>, list: List<T>, previousPage: Int): Single<List<T>> {
    // With a page size of 25, a list of 50 after page 2 asks for page 3, while 43 stops here.
    return if (list.size == pageSize * previousPage)
        function(previousPage + 1, pageSize).map { list + it }.flatMap { requestAllWithoutHeadersNext(pageSize, function, it, previousPage + 1) }
    else
        just(list)
}

fun <T> requestAllWithoutHeaders(f: (Int, Int) -> Single<List<T>>) =
        f(1, 25).flatMap { requestAllWithoutHeadersNext(25, f, it, 1) }
