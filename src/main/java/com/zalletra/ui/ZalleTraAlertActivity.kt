/*
 * Shows a single-button alert from a ZalleTraAlertConfig that is carried as a Parcelable intent
 * extra. intent() stores the config, and onCreate reads it back to fill in the icon, title and
 * message. onCreate also hides the cancel button and shows an enabled positive button that calls
 * onPositiveButton. Subclasses may override onPositiveButton, which by default finishes the
 * activity.
 */
package com.zalletra.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.renleren.common.extensions.ParcelableExtra
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.common.R

/**
 * A generic OK alert.
 */
open class ZalleTraAlertActivity : ZalleTraDialogActivity() {
  companion object {
    private val TAG = ZalleTraAlertActivity::class.java.simpleName
    private val configExtraDelegate = ParcelableExtra<ZalleTraAlertConfig>()
    private var Intent.configExtra: ZalleTraAlertConfig? by configExtraDelegate

    fun intent(context: Context, config: ZalleTraAlertConfig): Intent {
      val intent = Intent(context, ZalleTraAlertActivity::class.java)
      intent.configExtra = config
      return intent
    }
  }

  /**
   * Throws IllegalStateException on first use if the activity was started without the config
   * extra.
   */
  private val config: ZalleTraAlertConfig by lazy { checkNotNull(intent.configExtra) }

  override fun onCreate(savedInstanceState: Bundle?) {
    Log.i(TAG, "onCreate. ")
    super.onCreate(savedInstanceState)
    // An icon field is overwritten only when the config supplies it; otherwise the inherited value
    // stays.
    config.iconRes?.let { iconRes = it }
    config.iconUrl?.let { iconUrl = it }
    title = config.title
    message = config.message
    // Touches outside the dialog do not dismiss it, so the positive button is the shown way to
    // close it.
    setFinishOnTouchOutside(false)

    val cancelBtn = findViewById(R.id.cancel_btn) as Button
    cancelBtn.setGone(true)

    val s = t("ok")

    val positiveBtn = findViewById(R.id.positive_btn) as Button
    positiveBtn.apply {
      isEnabled = true
      visibility = View.VISIBLE
      text = s
      setOnClickListener { onPositiveButton() }
    }
  }

  open fun onPositiveButton() {
    finish()
  }

}
