package com.zalletra.common

import android.content.Context
import ru.noties.markwon.renderer.ImageSizeResolver

/**
 * Renders markdown with the app's theme, phone links and image loading (see [commonMarkToSpans]).
 */
class CommonMarkImplementation(private val context: Context, private val imageSizeResolver: ImageSizeResolver? = null) : CommonMark {
    override fun convertToSpans(text: CharSequence): CharSequence = commonMarkToSpans(context, text, imageSizeResolver)
}
