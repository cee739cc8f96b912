package com.zalletra

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalletra.app.GlideRequests

/**
 * @param imgW If param is null, will use the width of the image view when rendering
 * @param imgH If param is null, will use the height of the image view when rendering
 * @param roundCorners If not null, will set this value as the radius for the round corners
 */
fun GlideRequests.load(
        url: String?,
        imgW: Int? = null,
        imgH: Int? = null,
        placeholder: Drawable? = null,
        centerCrop: Boolean = false,
        roundCorners: Int? = null,
        crossFade: Boolean = true,
        doOnPlace: ((Drawable) -> Unit)? = null): RequestBuilder<Drawable> = load(url)
        .apply {
            diskCacheStrategy(DiskCacheStrategy.ALL)
            // Drops Glide's default view-based transformation, such as the one taken from the
            // view's scaleType. The explicit transform below still applies.
            dontTransform()
            placeholder?.let { placeholder(it) }
            // Size is overridden only when both values are given; otherwise the view's size is
            // used.
            if (imgW != null && imgH != null) override(imgW, imgH)

            // CenterCrop runs before RoundedCorners, so corners are cut on the already cropped
            // image.
            val transformations = listOfNotNull(if (centerCrop) CenterCrop() else null, roundCorners?.let { RoundedCorners(it) })
            if (transformations.isNotEmpty()) transform(MultiTransformation(transformations))
            if (crossFade) transition(DrawableTransitionOptions.withCrossFade())
            if (doOnPlace != null) listener(object : RequestListener<Drawable> {
                // Returning false lets Glide still handle the failure on the target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide place the drawable; doOnPlace runs just before
                    // that.
                    return false.also { doOnPlace(resource!!) }
                }
            })
        }
