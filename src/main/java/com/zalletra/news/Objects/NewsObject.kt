/*
 * Holds one news item as a serializable record whose fields are all optional, and derives two
 * display values on demand: the description only when it differs from the title, and the link's
 * bare host. Each derived value is cached in a private field after first use.
 */
package com.zalletra.news.Objects

import android.net.Uri
import java.io.Serializable
import org.threeten.bp.OffsetDateTime

data class NewsObject(
    var service: String? = null,
    var link: String? = null,
    var title: String? = null,
    var description: String? = null,
    var date: OffsetDateTime? = null,
    var newspaper_title: String? = null,
    var newspaper_image: String? = null,
    var newspaper_text: String? = null
) : Serializable {

    private var descriptionIsEqual: Boolean? = null

    fun getRelevantDescription(): String? {
        // The comparison runs once and is then cached, so later changes to title or description
        // are not seen; a null description with a null title counts as equal and yields null.
        if (descriptionIsEqual == null) descriptionIsEqual = description == title
        return if (descriptionIsEqual == true) null else description
    }

    private var source: String? = null

    // Host of the link without a leading "www.", computed once
    fun getSource(): String? {
        // When the link is null or has no host, source stays null and parsing is repeated on the
        // next call.
        if (source == null) source = link?.let { Uri.parse(it) }?.host?.removePrefix("www.")
        return source
    }


}
