/*
 * Runs a chat screen: it inflates a layout with a message list and an input row, wires keyboard
 * and focus handling, and exposes onSendText, which turns send-button taps into a stream of typed
 * text. The view accessors look views up on every access and throw if the view is absent, so they,
 * the setters that use them and onSendText may only be used between onViewCreated and view
 * destruction. onSendText must be subscribed after onViewCreated, and disposing that subscription
 * tears down all of its inner subscriptions together.
 */
package com.zalletra.guestassistant.commonui

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.keyboardIsHidden
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.asButtonOverWhite
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.chat.smoothScrollToBottom
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeUnit

open class GenericChatFragment : Fragment() {
	private val appTheme by lazy { AppObservables.currentTheme }
	/**
	 * Resolved from view on each access, so access requires the view to exist.
	 */
	private val sendBtn: TextView get() = view!!.findViewById<TextView>(R.id.send_btn)!!
	val editText: EditText get() = view!!.findViewById<EditText>(R.id.edit_text)!!
	private val inputGroup: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.input_group)!!

	/**
	 * Setting this while no view exists throws, because the setter writes to editText; the initial
	 * value is applied in onViewCreated instead.
	 */
	var textHint: String = t("Label_wdaa_concierge_input_placeholder_text")
		set(value) {
			field = value
			editText.hint = value
		}

	var sendButtonText: String = t("Label_wdaa_concierge_screen_sendbutton")
		set(value) {
			field = value
			sendBtn.text = value
		}

	val recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_view)!!

	/**
	 * Read only once, in onViewCreated, to build the length filter, so an override must already
	 * hold its value by then; later changes have no effect.
	 */
	open val inputMaxLength: Int = 512

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.guest_assistant_chat_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Assigning the array replaces any filters the layout declared on the field.
		editText.filters = arrayOf(InputFilter.LengthFilter(inputMaxLength))
		editText.hint = textHint
		sendBtn.text = sendButtonText
		appTheme.asButtonOverWhite(sendBtn)

		// A tap anywhere in the input row focuses the field and asks for the soft keyboard.
		inputGroup.setOnClickListener {
			editText.requestFocus()
			(editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
					.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
		}

		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				// As soon as the user starts dragging the list, the field loses focus and the
				// keyboard is hidden; the parent is made focusable in touch mode first so focus
				// can move off the field.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					editText.apply {
						(parent as? ViewGroup)?.isFocusableInTouchMode = true
						clearFocus()
						(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
								.hideSoftInputFromWindow(windowToken, 0)
					}
				}
			}
		})
	}

	var inputVisible: Boolean
		get() = inputGroup.isVisible
		set(value) {
			inputGroup.isVisible = value
		}

	/**
	 * Emits the trimmed text on each accepted tap and never completes on its own. The button is
	 * enabled only when the text is non-blank and the latest canSend value is true. Because
	 * combineLatest waits for both sources, the button state is not set until canSend has emitted
	 * at least once.
	 */
	fun onSendText(canSend: Observable<Boolean> = Observable.just(true)): Observable<String> = Observable.create<String> { emitter ->
		val editText = editText
		val sendBtn = sendBtn
		// replay(1).refCount() lets the enable check and the click handler read one text
		// subscription, each receiving the latest value. Text is trimmed, so "  hi " is sent as "hi".
		val textChanges = editText.textChanges().map { it.trim().toString() }.replay(1).refCount()
		// Each time the keyboard goes from hidden to shown, the list scrolls to the bottom. Taps
		// within one second of an accepted tap are dropped, so a double tap sends once. Errors in
		// these chains are only logged and never reach the emitter.
		emitter.setDisposable(CompositeDisposable(
				view!!.keyboardIsHidden()
						.distinctUntilChanged()
						.filter { !it }
						.doOnNext { recyclerView.smoothScrollToBottom() }
						.map { }
						.distinctUntilChanged()
						.logSubscribe(TAG, "keyboardVisible->ScrollToBottom"),
				Observables.combineLatest(
						textChanges
								.map { it.isNotBlank() }
								.distinctUntilChanged(),
						canSend
				) { canType, canSend -> canType && canSend }
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext { sendBtn.isEnabled = it }
						.map { }
						.distinctUntilChanged()
						.logSubscribe(TAG, "Send Btn Enable/Disable"),
				sendBtn.clicks()
						.throttleFirst(1, TimeUnit.SECONDS)
						.withLatestFrom(textChanges) { _, s -> s }
						.doOnNext {
							// The text was already captured, so clearing the field first is safe;
							// the resulting empty text then disables the button.
							editText.setText("")
							emitter.onNext(it)
						}
						.logSubscribe(TAG, "Send Btn Text Emitter")
		)
		)
	}

	// Subscribes while logging subscription (when logging is enabled), errors and completion.
	private fun <T> Observable<T>.logSubscribe(tag: String, msg: String): Disposable {
		val observable = if (canLog) {
			doOnSubscribe {
				Log.v(tag, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
			}
		} else {
			this
		}
		// Items are ignored and errors are logged, then swallowed. For a CompositeException, each
		// inner cause is logged on its own line.
		return observable.subscribe(
				Functions.emptyConsumer(),
				Consumer { e: Throwable ->
					if (e is CompositeException) {
						Log.w(tag, "$msg: error: ${e.message}")
						for (inner in e.exceptions) {
							Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
						}
					} else {
						Log.w(tag, "$msg: error: $e", e)
					}
				},
				Action { Log.d(tag, "$msg: completed") }
		)
	}

	companion object {
		private val TAG = GenericChatFragment::class.java.simpleName
	}
}
