/*
 * Renders a paged chat list in which each ChatVM subtype gets its own layout and binder: section
 * headers, remote and user messages, offline and status notices, a registration prompt and a
 * registration-in-progress notice. The init block registers every subtype, giving each either a
 * layout builder or an inflated resource, then a block that fills the view. Both message types
 * share setupMessage, which writes the text and a local timestamp and enlarges text made only of
 * emoji. The base adapter receives a lambda that reads each item's id.
 */
package com.zalletra.guestassistant.chat

import android.annotation.SuppressLint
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
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.asButtonOverWhite
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.commonui.sectionView
import com.jakewharton.rxbinding3.view.clicks
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class PagedChatAdapter(context: Context) : SimplePagedAdapter<ChatVM>(context, { it.id }) {

    // Built once from the default locale when the adapter is created, so a later locale change
    // does not reach this instance.
    val dateTimeFormatter: DateTimeFormatter = FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDateShortTime)

    init {
        models {
            model(ChatVM.Section::class) {
                layout { it.sectionView() }

                binding {
                    (this as TextView).text = it.text
                }
            }

            model(ChatVM.RemoteMessage::class) {
                inflate(R.layout.remote_message)

                binding {
                    setupMessage(it)
                }
            }

            model(ChatVM.UserMessage::class) {
                inflate(R.layout.user_message)

                binding {
                    setupMessage(it)
                }
            }

            model(ChatVM.Offline::class) {
                inflate(R.layout.chat_offline)

                binding {
                    (this as TextView).text = t("Label_wdaa_no_internet")
                }
            }

            model(ChatVM.StatusOffline::class) {
                inflate(R.layout.chat_offline)

                binding {
                    (this as TextView).text = it.text
                }
            }

            model(ChatVM.UserNotRegistered::class) {
                inflate(R.layout.chat_not_registered)

                // Unlike the other binders, this block ends with an Rx subscription on the
                // register button.
                bindingDisposable {
                    findViewById<AppCompatTextView>(R.id.ask_to_register) // registration request text
                        .apply {
                            setTextColor(AppObservables.currentTheme.mainTextColor)
                            gravity = Gravity.CENTER
                            textSize = 20f
                            text = t("register_before_use_chat")
                            typeface = ResourcesCompat.getFont(this.context, com.zalletra.common.R.font.opensanssemibold)
                        }

                    findViewById<Button>(R.id.register) // register button
                        .apply {
                            AppObservables.currentTheme.asButtonOverWhite(this)
                            text = t("register")
                        }
                        .clicks()
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .switchMapCompletable { ChatRegistrationPopup(context).obs }
                        .subscribeErrors(TAG, "Chat Registrations Clicks")
                }
            }

            model(ChatVM.Registering::class) {
                inflate(R.layout.chat_offline)

                binding {
                    (this as TextView).text = "${t("performing_registration")}…"
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun View.setupMessage(data: ChatVM) {
        // Any model that is not a Message throws, so this binder may only be registered for
        // Message subtypes.
        val model = (data as? ChatVM.Message) ?: throw IllegalStateException("Invalid data type. Message is required!")

        findViewById<AppCompatTextView>(R.id.text_view).text = model.text
        // Pending messages get a prefix, giving the translated "pending", then " - ", then the
        // time converted to the device's zone.
        findViewById<TextView>(R.id.date_view).text = (if (model.isPending) "${t("pending")} - " else "") + model.time.atZoneSameInstant(ZoneId.systemDefault()).format(dateTimeFormatter)

        // Larger text when the message consists only of emoji
        val textView = findViewById<AppCompatTextView>(R.id.text_view)
        // The result is Spanned only when EmojiCompat replaced something; a plain result falls
        // through to false.
        val emoji = EmojiCompat.get().process(model.text)
        // Adds up the lengths covered by emoji spans. For example, two emoji spans of 2 chars each
        // in a text of length 4 give 4 == 4, so the text is all emoji and uses 25f. In "hi" plus
        // one emoji, 2 != 4, so it uses 14f.
        val containsEmoji = (emoji as? Spanned)?.let { spanned ->
            val lenght = spanned.getSpans(0, spanned.length, EmojiSpan::class.java)
                    .map { spanned.getSpanEnd(it) - spanned.getSpanStart(it) }
                    .sum()

            lenght == spanned.length
        } ?: false

        textView.textSize = if (containsEmoji) 25f else 14f
    }

    companion object {
        /**
         * Log tag passed to subscribeErrors for the registration click stream.
         */
        private val TAG = PagedChatAdapter::class.java.simpleName
    }
}
