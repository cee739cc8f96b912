/*
 * Top-level Android view and RxJava helpers, exposed to Java as the Utils class by the file
 * annotation. The view helpers put an image into an ImageView or into a TextView's left compound
 * drawable. They load it asynchronously through ImageCache, UIL or Image, apply a tint and a size
 * limit, and then set text, color and font. The Rx extensions drop nulls, move delivery to the
 * Android main thread and attach error logging to subscriptions.
 */
@file:JvmName("Utils")

package com.zalletra.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import bolts.Task
import com.renleren.common.utils.AnimationUtils
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageLoadingErrorLogger
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UnitUtils
import com.renleren.common.utils.scaleToFit
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt

fun setBlurredLocationImageOnView(imageView: ImageView) {
	imageView.scaleType = ImageView.ScaleType.CENTER_CROP

	// A cached bitmap is set at once with no animation; only when the cache is empty is the image
	// loaded and cross-faded in over 1000 ms, with the callback run on the UI thread.
	ImageCache.getInstance().cachedBlurredLocationImage?.let {
		imageView.setImageBitmap(it)
	} ?: ImageCache.getInstance().getBlurredLocationImage(imageView.context)
			.onSuccess({ AnimationUtils.setImageBitmapWithXFade(imageView, it.result, 1000); null }, Task.UI_THREAD_EXECUTOR)
}

fun UnitUtils.System.translated(): String =
	when (this) {
		// Only METRIC and IMPERIAL have labels; any other system throws.
		UnitUtils.System.METRIC -> t("Label_wdaa_metric")
		UnitUtils.System.IMPERIAL -> t("Label_wdaa_imperial")
		else -> throw UnsupportedOperationException("Not implemented")
	}


fun TextView.textSizeRes(res: Int) {
	// getDimension already returns pixels, so the size is set in px to avoid scaling it a second
	// time.
	this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(res))
}

private fun setIconTextStuff(view: TextView, text: String, color: Int, typeface: Int?) {
	view.visibility = View.VISIBLE
	view.text = text
	view.setTextColor(color)
	typeface?.let { view.typeface = ResourcesCompat.getFont(view.context, it) }
}

/**
 * Sets icons and text.
 * @param view the TextView to put the icon and text in the left part.
 * @param text The text to put in the textview
 * @param color the color of the text to apply to the text and the icon
 * @param typeface (optional) a Res id to pass to ResourcesCompat.getFont().
 */
fun setIconText(view: TextView, text: String, url: String?, color: Int, typeface: Int?) {
	// The image is fetched only when there is no left drawable yet and a URL is given; an existing
	// drawable is kept, so a different URL doesn't replace it.
	if (view.compoundDrawables[0] == null && url != null) {
		UIL.load(url, 0, 0, object : SimpleImageLoadingListener() {
			override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
				ImageLoadingErrorLogger.log("setIconText", imageUri, failReason)
			}

			override fun onLoadingComplete(imageUri: String, v: View?, loadedImage: Bitmap) {
				// Here view is the outer TextView, because the listener's own view parameter is
				// named v.
				val resources = view.resources
				val bitmapDrawable = BitmapDrawable(resources, loadedImage)
				bitmapDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

				val width = ImageUtils.density * 20
				val height = ImageUtils.density * 12

				// The drawable's intrinsic size is fitted into a 20×12 dp box, e.g. 60×36 px at
				// density 3, and the fitted size becomes its bounds.
				val bounds = bitmapDrawable.run { Rect(0, 0, intrinsicWidth, intrinsicHeight) }
						.also { it.scaleToFit(Rect(0, 0, width.roundToInt(), height.roundToInt()), false) }
				bitmapDrawable.bounds = Rect(0, 0, bounds.width(), bounds.height())
				view.setCompoundDrawables(bitmapDrawable, null, null, null)
				// On this path text, color and font are applied only after the icon has loaded.
				setIconTextStuff(view, text, color, typeface)
			}
		})
	} else {
		// A null URL clears every compound drawable before the text is set.
		if (url == null) view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
		setIconTextStuff(view, text, color, typeface)
	}
}

fun displayLeftCompoundDrawable(url: String?, maxWidth: Int, maxHeight: Int, view: TextView, color: Int?) {
	if (url != null) {
		val image = Image.url(url)
		image.crop = false
		image.maxWidth = maxWidth
		image.maxHeight = maxHeight
		// A null color becomes a transparent tint.
		image.tint(color ?: Color.TRANSPARENT).placeOn(view, CompoundPlacement.LEFT)
	} else {
		view.setCompoundDrawables(null, null, null, null)
	}
}

/**
 * Drops null items so the result type is non-null; mapNotNull maps first and then drops null
 * results.
 */
inline fun <T> Observable<T?>.unwrap(): Observable<T> = this.filter { it != null }.map { it!! }
inline fun <T, R> Observable<T>.mapNotNull(crossinline f: (T) -> R?): Observable<R> = this.map { f(it) }.unwrap()
fun Observable<CharSequence>.trim(): Observable<String> = this.map { it.toString().trim() }

fun <T> Observable<T>.subscribeOnUI(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
	// Only delivery moves to the main thread; where the upstream work runs is unchanged.
	return this.observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })
}

/**
 * Errors are logged with the tag instead of going to RxJava's default error handler.
 */
inline fun <T> Observable<T>.subscribe(tag: String, crossinline onNext: (T) -> Unit): Disposable =
		subscribe({ onNext(it) }, { Log.w("Error on subscription $tag", it) })

inline fun <T> Observable<T>.subscribeOnUI(tag: String, crossinline onNext: (T) -> Unit): Disposable =
		observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { Log.w("Error on subscription $tag", it) })

inline fun <T> Observable<T>.subscribeOnUI(crossinline onNext: (T) -> Unit): Disposable =
		observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { Log.w("Error on subscription") })

inline fun <T> Maybe<T>.subscribe(tag: String, crossinline onNext: (T) -> Unit): Disposable =
		subscribe({ onNext(it) }, { Log.w("Error on subscription $tag", it) })
