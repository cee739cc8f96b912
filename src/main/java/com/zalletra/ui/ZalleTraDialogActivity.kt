/*
 * Base activity for dialog-style screens built on the checkin_popup layout. onCreate inflates that
 * layout and styles the header icon, title font and cancel label. Subclasses then fill in the
 * icon, title, message, custom content and buttons through the members here. The icon and message
 * setters and the button helpers write straight to the layout's views, so they can only be used
 * after onCreate has called setContentView. The activity also owns a CompositeDisposable, which
 * subclasses can add to and which is cleared in onDestroy.
 */
package com.zalletra.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.extensions.ViewExtensions
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.GlideApp
import com.zalletra.app.t
import com.zalletra.common.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.checkin_popup.*

abstract class ZalleTraDialogActivity : AppCompatActivity() {

    val disposables = CompositeDisposable()

    // Setting this starts a Glide load of the URL into header_icon; header_icon!! throws if the
    // layout has not been inflated yet.
    var iconUrl: String? = null; set(value) {
        field = value
        GlideApp.with(this).load(value).into(header_icon!!)
    }

    var iconRes:Int? = null; set(value) {
        field = value
        // A null value becomes resource id 0, which clears the image.
        header_icon!!.setImageResource(value ?: 0)
    }

    override fun setTitle(title: CharSequence?) { super.setTitle(title); ViewUtils.setVisibleText(title_tv, title) }

    var message: CharSequence? = null; set(value) { field = value; ViewUtils.setVisibleText(status_tv, value) }

    fun clearCustomContent() { custom_content.removeAllViews() }

    // Any earlier custom view is removed first, so the container holds at most one view.
    fun setCustomContent(view: View) {
        custom_content.removeAllViews()
        custom_content.addView(view)
    }

    override fun onResume() {
        super.onResume()
        CommonAnalytics.analytics.screen(this, "ZALLETRA_DIALOG")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before super.onCreate and setContentView, while the
        // window has no content yet.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Touches outside the dialog do not close it; only the buttons can end it.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.checkin_popup)
        // Only the icon's background is tinted to the theme colour; the icon image itself is left
        // unchanged.
        header_icon.background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        title_tv.typeface = ResourcesCompat.getFont(title_tv.context, R.font.opensansbold)

        cancel_btn.text = t("Label_wdaa_cancel")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables ends any subscriptions that subclasses added, so none run after
        // the activity is gone.
        disposables.clear()
    }

    fun getPositiveBtn() = positive_btn

    fun hidePositiveButton() { ViewExtensions.setGone(positive_btn, true) }
    // Re-enables and reveals the button, replaces any earlier click listener, and returns the
    // button for further setup.
    fun showPositiveButton(title: String, onClick: (View)->Unit) = positive_btn.apply { isEnabled = true; visibility = View.VISIBLE; text = title; setOnClickListener(onClick) }

    // This extension is a member, so it is only callable inside this activity or its subclasses.
    fun Button.show(title: String, onClick: (View)->Unit) { isEnabled = true; visibility = View.VISIBLE; text = title; setOnClickListener(onClick) }

    fun hideCancel() { ViewExtensions.setGone(cancel_btn, true) }

    fun showCancel(onClick: ()-> Unit) {
        // The caller's callback runs first; then the activity reports RESULT_CANCELED and
        // finishes.
        cancel_btn.apply { isEnabled = true; visibility = View.VISIBLE; this.setOnClickListener { onClick(); setResult(Activity.RESULT_CANCELED); finish() }  }
    }

    fun showCancel() { cancel_btn.apply { isEnabled = true; visibility = View.VISIBLE; this.setOnClickListener { setResult(Activity.RESULT_CANCELED); finish() } } }
}
