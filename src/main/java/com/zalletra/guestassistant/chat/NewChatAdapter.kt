/*
 * Shows a chat as a list whose rows come from an observable list of ChatVM values, each keyed by
 * its id. The init block gives each ChatVM subtype a layout and a binding. Remote and user
 * messages both go through setupMessage, which turns the text into CommonMark spans, writes a
 * local date with an optional pending prefix, and enlarges text made only of emoji. The
 * not-registered row links its button to a registration popup. The CommonMark converter is built
 * on first use, so it reads screen metrics only when the first message is bound.
 */
package com.zalletra.guestassistant.chat

import android.content.Context
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiSpan
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.asButtonOverWhite
import com.zalletra.common.CachedCommonMark
import com.zalletra.common.CommonMarkImplementation
import com.zalletra.common.MyImageSizeResolver
import com.zalletra.common.NoCopySpannableFactory
import com.zalletra.common.setCommonMarkSpans
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.commonui.sectionView
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import org.threeten.bp.ZoneId
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class NewChatAdapter(context: Context, rowsObservable: Observable<List<ChatVM>>) : ObservableSimpleAdapter<ChatVM>(context, rowsObservable, { it.id }) {

    companion object {
        @JvmField
        val TAG = NewChatAdapter::class.java.simpleName
    }

    // Read once when the adapter is built, using the default locale at that moment.
    val dateTimeFormatter = FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDateShortTime)

    val chatRegistrationPopup: ChatRegistrationPopup by lazy { ChatRegistrationPopup(context) }

    // Images are capped at 55% of the screen width, for example 1080 px gives 594 px. Icons are 13
    // density units, for example 39 px at density 3.
    private val commonMark by lazy {
        val imageMaxSize = (context.resources.displayMetrics.widthPixels * 0.55).roundToInt()
        val iconSize = (13 * ImageUtils.density).roundToInt()
        val imageSizeResolver = MyImageSizeResolver(imageMaxSize, iconSize)

        CachedCommonMark(CommonMarkImplementation(context, imageSizeResolver))
    }

    init {
        models {
            model<ChatVM.Section> {
                layout { sectionView(it) }
                binding { (this as TextView).text = it.text }
            }
            model<ChatVM.RemoteMessage> {
                // The spannable factory is set once, when the row is inflated, so every later
                // binding of this view uses it.
                inflate(R.layout.remote_message) { findViewById<TextView>(R.id.text_view).setSpannableFactory(NoCopySpannableFactory()) }
                binding { setupMessage(this, it) }
            }
            model<ChatVM.UserMessage> {
                inflate(R.layout.user_message) { findViewById<TextView>(R.id.text_view).setSpannableFactory(NoCopySpannableFactory()) }
                binding { setupMessage(this, it) }
            }
            model<ChatVM.Offline> {
                inflate(R.layout.chat_offline)
                // Offline and status rows share one layout whose root is a TextView. This one
                // always shows fixed localized text.
                binding { (this as TextView).text = t("Label_wdaa_no_internet") }
            }
            model<ChatVM.StatusOffline> {
                inflate(R.layout.chat_offline)
                binding { (this as TextView).text = it.text }
            }
            model<ChatVM.UserNotRegistered> {
                inflate(R.layout.chat_not_registered)
                // The block's last expression is the button's run block, so it yields the
                // Disposable returned by subscribe below.
                bindingDisposable {
                    findViewById<AppCompatTextView>(R.id.ask_to_register).run {
                        setTextColor(AppObservables.currentTheme.mainTextColor)
                        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        textSize = 20f
                        text = t("register_before_use_chat")
                        typeface = ResourcesCompat.getFont(this.context, com.zalletra.common.R.font.opensanssemibold)
                    }
                    findViewById<Button>(R.id.register).run {
                        AppObservables.currentTheme.asButtonOverWhite(this)
                        text = t("register")

                        val logMsg = "Chat Registrations Clicks"
                        // throttleFirst lets the first click in each second through and drops the
                        // rest. switchMapCompletable drops the running popup stream when a newer
                        // click arrives and subscribes to a fresh popup's obs.
                        var completable = clicks().throttleFirst(1, TimeUnit.SECONDS)
                                .switchMapCompletable { ChatRegistrationPopup(context).obs }
                        // The logging hooks are wrapped around the chain only when canLog is set.
                        // Reassigning completable keeps one chain either way.
                        if (canLog) {
                            completable = completable.doOnSubscribe {
                                Log.v(TAG, "$logMsg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                            }
                        }
                        if (canLog) {
                            completable = completable.doOnDispose { Log.v(TAG, "$logMsg [Disposed]") }
                        }
                        // A CompositeException is unpacked so each inner cause is logged with its
                        // stack. Any error ends the stream, so later clicks do nothing until the
                        // row is bound again.
                        completable.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
                            if (e is CompositeException) {
                                Log.w(TAG, "$logMsg: error: ${e.message}")
                                e.exceptions.forEach { Log.w(TAG, "  \\--> $logMsg: error ${it.message}", it) }
                            } else {
                                Log.w(TAG, "$logMsg: error: $e", e)
                            }
                        })
                    }
                }
            }
            model<ChatVM.Registering> {
                inflate(R.layout.chat_offline)
                // Appends a horizontal ellipsis to the localized text.
                binding { (this as TextView).text = "${t("performing_registration")}\u2026" }
            }
        }
    }

    // Only ChatVM.Message values are accepted; any other row type throws IllegalStateException.
    // Both message layouts must contain text_view and date_view.
    internal fun setupMessage(itemView: View, data: ChatVM) {
        (data as? ChatVM.Message)?.let { message ->
            itemView.findViewById<AppCompatTextView>(R.id.text_view).run {
                setCommonMarkSpans(commonMark.convertToSpans(message.text))
            }

            itemView.findViewById<TextView>(R.id.date_view).run {
                // For example, a pending message shows the localized "pending", then " - ", then
                // its time converted to the device's zone.
                val pending = if (message.isPending) "${t("pending")} - " else ""
                text = pending + message.time.atZoneSameInstant(ZoneId.systemDefault()).format(dateTimeFormatter)
            }

            itemView.findViewById<TextView>(R.id.date_view).run {
                val pending = if (message.isPending) "${t("pending")} - " else ""
                text = pending + message.time.atZoneSameInstant(ZoneId.systemDefault()).format(dateTimeFormatter)
            }

            // Messages made only of emoji are shown larger
            itemView.findViewById<AppCompatTextView>(R.id.text_view).run {
                // Emoji detection runs on the raw text, apart from the CommonMark rendering, and
                // the size it picks applies to the whole view.
                val emojified = EmojiCompat.get().process(message.text) as? Spanned
                // Adds up the lengths of all emoji spans and compares the total with the text
                // length. Two emoji of 2 chars each in a 4-char text give 4 == 4, so the text
                // shows at 25. "a" followed by one such emoji gives 2 against 3, so it stays at
                // 14. If a Spanned comes back for empty text, 0 == 0 also counts as all emoji.
                val allEmoji = emojified?.getSpans(0, emojified.length, EmojiSpan::class.java)
                        ?.map { val emojiEnd = emojified.getSpanEnd(it); val emojiStart = emojified.getSpanStart(it); emojiEnd - emojiStart }?.sum()?.let { it == emojified.length }
                // A null result, when process returns no Spanned, falls back to 14.
                textSize = if (allEmoji == true) 25f else 14f
            }

        } ?: throw IllegalStateException("Invalid data type. Message is required!")
    }

}
