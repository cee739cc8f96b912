/*
 * Lets the user switch the app to another entity, either by typing a numeric pin into a dialog or
 * by choosing a fixed default app id. A pin goes to API.getPin, and the returned applicationId
 * takes the same path as a direct id. That path is changeEntityWithAppId, which clears stored data
 * through BaseApp and then restarts SplashScreen on the main thread with a delete_data extra. The
 * keyboard is hidden after a change is triggered.
 */
package com.zalletra

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import com.renleren.common.CFApp
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.common.objects.AppStorage
import com.zalletra.services.API
import java.sql.SQLException
import kotlin.math.roundToInt

object Pin {
    private val TAG = Pin::class.java.simpleName
    @JvmStatic
    fun showPinDialog(
            context: Context
    ) {

        // Full-size frame so the fixed-width EditText can be centred inside the dialog.
        val frameView = FrameLayout(context)
        frameView.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        val changePin = EditText(context)
        changePin.inputType = InputType.TYPE_CLASS_NUMBER

        // Runs once the field is laid out: focus plus a synthetic down/up tap at its top-left
        // corner, so the EditText reacts as to a real tap and can bring up the soft keyboard.
        changePin.post {
            changePin.requestFocus()
            changePin.dispatchTouchEvent(
                    MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN,
                            0f,
                            0f,
                            0
                    )
            )
            changePin.dispatchTouchEvent(
                    MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP,
                            0f,
                            0f,
                            0
                    )
            )

        }
        // 200 dp converted to pixels, e.g. density 2.5 gives 500 px.
        val layoutParams = FrameLayout.LayoutParams((200 * ImageUtils.density).roundToInt(), LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER

        changePin.layoutParams = layoutParams

        frameView.addView(changePin)

        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder.setTitle("Enter Pin")
        alertDialogBuilder.setView(frameView)

        // An empty entry or any non-digit character, e.g. "12a4", closes the dialog without a
        // change or a keyboard hide.
        alertDialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->

                val newPin = changePin.text.toString()
                Log.d(TAG, "New pin: $newPin")
                val shouldChangeEntity = if (newPin.isEmpty()) {
                    false
                } else {
                    var value = true
                    for (newPinData in newPin) {
                        if (!Character.isDigit(newPinData)) {
                            value = false
                            break
                        }
                    }
                    value
                }
                if (shouldChangeEntity) {
                    changeEntityWithPin(newPin, context)
                    hideKeyboard(changePin, context)
                }

        }
        // Skips the server lookup and switches straight to the built-in default id.
        alertDialogBuilder.setNeutralButton("Default") { _, _ ->

                changeEntityWithAppId(19791, context)
                hideKeyboard(changePin, context)

        }
        alertDialogBuilder.create().show()
    }

    /**
     * Same digit-only check, but the text is used directly as an app id; a digit string beyond Int
     * range, e.g. "99999999999", makes toInt throw NumberFormatException.
     */
    private fun handleNewAppId(changePin: EditText, context: Context) {
        val newPin = changePin.text.toString()
        Log.d(TAG,"New app id: $newPin")
        val shouldChangeEntity = if (newPin.isEmpty()) {
            false
        } else {
            var value = true
            for (newPinData in newPin) {
                if (!Character.isDigit(newPinData)) {
                    value = false
                    break
                }
            }
            value
        }
        if (shouldChangeEntity) {
            changeEntityWithAppId(newPin.toInt(), context)
            hideKeyboard(changePin, context)
        }
    }

    private fun changeEntityWithPin(changePin: String, context: Context) {

        // On success the server's applicationId drives the same switch as a directly given app id.
        // On failure the error is logged and the user is told the pin could not be used.
        API.getPin(changePin).onSuccess { result ->
            val pinResultSuccess = result.result as API.ServerResponse

            // If the result is not a ServerResponse the cast throws inside onSuccess, which faults
            // the task and leads to the toast below.
            val appId: Int = pinResultSuccess.applicationId
            changeEntityWithAppId(appId, context)
            null
        }.continueWith { task ->
            if (task.isFaulted) {
                Log.w(TAG, task.error)
                // The continuation may not run on the main thread, so the toast is posted to the
                // main looper.
                android.os.Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "Could not change pin", Toast.LENGTH_SHORT).show()
                }
            }
            null
        }
    }


    /**
     * A SQLException while clearing is only logged, and the splash restart still happens.
     */
    fun changeEntityWithAppId(appId: Int, context: Context) {
        Log.d(TAG,"Got new ID: $appId")
        try {
            // Clean the stored data and set the new pin
            BaseApp.clearAndSetNewPin(appId)
        } catch (e: SQLException) {
            Log.w(TAG, e)
        }
        // Open the splash screen again on the main thread
        android.os.Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Open splash screen")
            AppStorage.getInstance(CFApp.storedContext).set("thisKeyShouldBeDeleted", "userVoipChoice")
            val intent = Intent(context, SplashScreen::class.java).putExtra("delete_data", true)
            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities
            // above an existing SplashScreen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }


    }

    @SuppressLint("ServiceCast")
    private fun hideKeyboard(view: EditText, context: Context) {
        // Any failure while hiding the keyboard is logged and swallowed, so the entity change is
        // not interrupted.
        try {

            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: java.lang.Exception) {
            Log.d(TAG,"Cant close keyboard")
        }

    }
}
