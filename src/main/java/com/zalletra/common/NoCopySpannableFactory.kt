/*
 * Returns text that is already Spannable as is, so its spans survive, and wraps other text.
 */
package com.zalletra.common

import android.text.Spannable
import android.text.SpannableString

class NoCopySpannableFactory : Spannable.Factory() {
	override fun newSpannable(source: CharSequence): Spannable = if (source is Spannable) source else SpannableString(source)
}
