/*
 * Finds phone numbers in text, using the SIM's country as the default region. It rewrites each
 * number as a Markdown tel: link whose target is the normalized number. For example, "Call
 * 555-1234" becomes "Call [555-1234](tel:5551234)".
 */
package com.zalletra.common

import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

class PhoneNumberNormalizer(val context: Context) {

	private val tm by lazy { context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
	private val phoneUtil by lazy { PhoneNumberUtil.getInstance() }

	/**
	 * Uses the platform normalizer from Lollipop on; older releases keep digits only.
	 */
	fun normalizePhoneNumber(phoneNumber: String): String {
		return when {
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
				PhoneNumberUtils.normalizeNumber(phoneNumber)
			}
			else -> {
				PhoneNumberUtil.normalizeDigitsOnly(phoneNumber)
			}
		}
	}

	fun convertPhoneNumbersToMarkdownLinks(text: String): String {
		var result = text
		val matches = phoneUtil.findNumbers(
			text, tm.simCountryIso.uppercase(Locale.US),
			PhoneNumberUtil.Leniency.POSSIBLE, Long.MAX_VALUE
		)
		// Going from the last match to the first keeps earlier offsets valid while each
		// replacement lengthens the text.
		for (match in matches.reversed()) {
			result = result.replaceRange(match.start(), match.end(),
			                            "[${match.rawString()}](tel:${normalizePhoneNumber(match.rawString())})")
		}
		return result
	}
}
