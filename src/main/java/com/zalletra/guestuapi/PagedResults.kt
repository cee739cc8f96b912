/*
 * Holds one page of results; total, page and pageSize decide whether further pages exist.
 */
package com.zalletra.guestuapi

data class PagedResults<T>(
        val page: Int,
        val pageSize: Int,
        val total: Int,
        val data: List<T>
) {
    /**
     * Pages count from 1: with pageSize 20 and total 45, page 2 covers up to 40, so 45 > 40 and a
     * next page exists, while page 3 (60) has none.
     */
    val hasNextPage: Boolean get() = total > page * pageSize
    val hasPrevPage: Boolean get() = page > 1
}
