@file:JvmName("TextViewExtensions")

package com.renleren.common.extensions

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat

/**
 * Shows the keyboard and focus for the current EditText.
 */
fun EditText.showKeyboard() {
    // Focus comes first because the input method only attaches to a focused view. SHOW_IMPLICIT
    // lets the system decline to show the keyboard.
    this.requestFocus()
    (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}


/**
 * Configures the EditText as numeric and when the keyboard action buttons are pressed it will do the [onDone] action.
 */
fun EditText.setupNumericEditText(onDone: DialogInterface.OnClickListener? = null) {
    // The Done action makes the IME report IME_ACTION_DONE, which the first branch below handles.
    imeOptions = EditorInfo.IME_ACTION_DONE
    inputType = 19
    setOnEditorActionListener { v, actionId, event ->
        when {
            // soft keyboard search or done
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE -> {
                // The listener gets a null dialog and 0 as the button, so it must not rely on
                // either argument.
                onDone?.onClick(null, 0)
                // Returning true consumes the action, so the default IME handling does not run.
                true
            }
            // soft keyboard enter
            event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                onDone?.onClick(null, 0)
                true
            }
            else -> {
                false
            }
        }
    }
}


/**
 * Configures the EditText as numeric and when the keyboard action buttons are pressed it will do the [onDone] action.
 */
fun EditText.setupNumericEditText(onDone: View.OnClickListener? = null) {
    imeOptions = EditorInfo.IME_ACTION_DONE
    inputType = 19
    setOnEditorActionListener { v, actionId, event ->
        when {
            // soft keyboard search or done
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE -> {
                // The EditText itself is passed as the clicked view.
                onDone?.onClick(this)
                true
            }
            // soft keyboard enter
            event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                onDone?.onClick(this)
                true
            }
            else -> {
                false
            }
        }
    }
}


/**
 * Configures the EditText as numeric and when the keyboard action buttons are pressed it will do the [onDone] action.
 */
fun EditText.setupNumericEditText(onDone: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_DONE
    inputType = 19
    setOnEditorActionListener { v, actionId, event ->
        when {
            // soft keyboard search or done
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE -> {
                onDone()
                true
            }
            // soft keyboard enter
            event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                onDone()
                true
            }
            else -> {
                false
            }
        }
    }
}

/**
 * This sets neither imeOptions nor inputType, so the field must already be set up to send Done,
 * Search or Enter.
 */
fun EditText.setOnDone(onDone: () -> Unit) {
    setOnEditorActionListener { v, actionId, event ->
        when {
            // soft keyboard search or done
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE -> {
                onDone()
                true
            }
            // soft keyboard enter
            event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                onDone()
                true
            }
            else -> {
                false
            }
        }
    }
}

fun TextView.autoTextSize(max: Int, min: Int) {
    // This throws IllegalStateException for plain TextViews, since TextViewCompat only auto-sizes
    // views that implement AutoSizeableTextView.
    if (this !is AutoSizeableTextView) error("TextView is not AutoSizeableTextView. Try using AppCompatTextView instead.")
    // The argument order is min then max. With granularity 1 and sp units, min 12 and max 20 allow
    // sizes 12, 13, …, 20 sp.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1,
        TypedValue.COMPLEX_UNIT_SP)
}

fun TextView.disableAutoTextSize() {
    if (this !is AutoSizeableTextView) error("TextView is not AutoSizeableTextView. Try using AppCompatTextView instead.")
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
}
