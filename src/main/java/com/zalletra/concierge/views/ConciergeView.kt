/*
 * Shows a bell icon with a badge in one FrameLayout, with the badge pinned to the top end corner
 * over the centred icon. While the view is attached to a window, it follows the chat repository's
 * unread count on the main thread and writes each value into the badge; detaching disposes that
 * subscription. A click goes to the guest assistant route, followed by an optional extra action.
 */
package com.zalletra.concierge.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.common.BadgeView
import com.zalletra.guestassistant.chat.ChatRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * The guest assistant's button in the home header: the reception bell with a badge counting the
 * chat messages not read yet. A click opens the guest assistant.
 */
class ConciergeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Resolved through Koin on first use, which is in onAttachedToWindow, so layout previews that
     * return early in edit mode never need the injector.
     */
    private val chatRepository: ChatRepository by inject()

    private val icon = ImageView(context).apply {
        setImageResource(R.drawable.ic_reception_bell)
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    private val badge = BadgeView(context)
    private var badgeDisposable: Disposable? = null

    init {
        // 40 dp in pixels, for example 80 px at density 2.0.
        val size = (40 * ImageUtils.density).roundToInt()
        addView(icon, LayoutParams(size, size, Gravity.CENTER))
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        badge.number = null
        // Installs the routing click at once, so the view works even if setClickListener is never
        // called; a later call replaces this listener.
        setClickListener {}
    }

    /**
     * Opens the guest assistant on a click, then runs [extra].
     */
    fun setClickListener(extra: () -> Unit) {
        setOnClickListener {
            AppRouteResolver.asPendingContextRunnable(BasicRouting.GuestAssistant)(context)
            extra()
        }
    }

    /** Draws the icon in [color]. */
    fun tint(color: Int) {
        // SRC_IN keeps the icon's shape from its alpha and paints every visible pixel in the given
        // colour.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        // A new subscription is made on each attach and disposed on the matching detach, so the
        // badge only updates while the view is on screen.
        badgeDisposable = chatRepository.unreadCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ badge.number = it.toInt() }, { Log.w(TAG, "Unread count", it) })
    }

    override fun onDetachedFromWindow() {
        badgeDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    companion object {
        private val TAG = ConciergeView::class.java.simpleName
    }
}
