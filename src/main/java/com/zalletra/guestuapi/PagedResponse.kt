/*
 * Mutable holder for one page of items and optional paging counts.
 */
package com.zalletra.guestuapi

data class PagedResponse<T>(
        var items: List<T> = emptyList(),
        var page: Int? = null,
        var pageSize: Int? = null,
        var totalCount: Int? = null)
