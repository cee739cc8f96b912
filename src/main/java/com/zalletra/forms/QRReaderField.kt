/*
 * Form field that pairs a read-only text box with a button which opens a scanner activity to fill
 * it from a QR code. Pressing the button checks camera permission: if it is granted the scanner
 * starts, otherwise permission is requested, and a subscription to the shared permission
 * observable later starts the scanner or shows a toast. The scanner gets the field type's key, and
 * the type's variableToTrack subject carries text back; a handler writes it into the instance held
 * in the companion field. Status strings such as "Loading..." or error texts keep the field
 * invalid until a real value arrives.
 */
package com.zalletra.forms

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.zalletra.cameraPermissionRequestObservable
import com.zalletra.common.R
import com.zalletra.common.activities.ScannerViewActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class QRReaderField(context: Context, override val formField: FormField, val validatorFunction: (String) -> Boolean) : LinearLayout(context), FormFieldInterface<String> {

    /**
     * The context must be an Activity, or this cast throws; permission requests and
     * startActivityForResult need it.
     */
    private val activity: Activity = context as Activity
    /**
     * The form field's type must be TABLE_NUMBER, or this cast throws; it supplies the button
     * label, the extra key and the subject that returns results.
     */
    private val type: FormFieldType.TABLE_NUMBER = this.formField.type as FormFieldType.TABLE_NUMBER

    /**
     * Not focusable and shows no cursor, so the user cannot type into it; text arrives through
     * setValue.
     */
    val field: TextField = (TextField(context, formField).apply {
        isFocusable = false
        isCursorVisible = false
        isFocusableInTouchMode = false
    } )
    private val qrReaderBtn = makeBtn(this.type.buttonLabel , ShapeUtils.makeRoundRectShape((ImageUtils.density * 5f).roundToInt(), true, true))
    
    init {
        // Each new instance replaces the shared reference, so scanner results go to the most
        // recently created field, not necessarily to the one whose button was pressed.
        currentObject = this
        
        // Zero width with weight 1 on both children splits the row equally; the 5dp right margin
        // here plus the button's 5dp left margin leave about a 10dp gap.
        addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                .apply { gravity = Gravity.NO_GRAVITY
                    leftMargin = 0
                    topMargin = 0
                    rightMargin = (ImageUtils.density * 5f).roundToInt()
                    bottomMargin = 0
                })

        // MATCH_PARENT height stretches the button to the row height set by the text box.
        addView(qrReaderBtn, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                .apply { gravity = Gravity.NO_GRAVITY
                    leftMargin = (5f * ImageUtils.density).roundToInt()
                    topMargin = 0
                    rightMargin = 0
                    bottomMargin = 0
                })

        qrReaderBtn.setOnClickListener {
            if (isCameraPermissiongranted()) launchActivity()
            else {
                // Nothing is launched here; starting the scanner after a grant is left to the
                // subscription made in subscribeCameraPermission.
                ActivityCompat.requestPermissions(this.activity, arrayOf(Manifest.permission.CAMERA), 102)
            }
        }
    }

    // ==========================
    // Public interface
    // ==========================

    // FormFieldInterface<String> ====================================================================================

    override val result: String
        get() = this.field.result.trim()

    /**
     * Compares the raw, untrimmed text with the status strings; only when it is none of them does
     * the caller's validator judge the trimmed result.
     */
    override val isValid: Boolean
        get() = !(isDefinedQRMessages(this.field.text.toString())) && !(isWaitingQRMessages(this.field.text.toString())) && validatorFunction(result)

    /**
     * Each text change, taken without the text box's own validation, refreshes the error display
     * on the main thread.
     */
    override val observable: Observable<out FormFieldInterface<String>>
        get() = this.field.observableWithoutValidation
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { this.errorIsVisible = !isValid }

    override var errorIsVisible: Boolean
        get() = this.field.errorIsVisible
        set (value) {
            this.field.errorIsVisible = value
            // Besides forwarding the flag, this puts the error icon in the right-hand drawable
            // slot of the text box, or clears that slot with 0.
            this.field.setCompoundDrawablesWithIntrinsicBounds(0, 0, when(value) {true -> R.drawable.error_icon; else -> 0}, 0)
        }

    override fun setValue(value: Any) {
        field.setValue(value)
    }

    /**
     * Each instance subscribes at construction and while attached to a window, so every attached
     * instance reacts to a permission result. it[0] relies on CAMERA being the only requested permission.
     */
    private var cameraPermissionResponse = subscribeCameraPermission()

    private fun subscribeCameraPermission() = cameraPermissionRequestObservable.subscribe {
        it?.let {
            /*
			 * permissions: array of permissions = [Manifest.permission.CAMERA]
			 * grantResults: granted = PackageManager.PERMISSION_GRANTED
			 */
            if(it[0] == PackageManager.PERMISSION_DENIED){
                // A denial is only logged and toasted; the user must press the button again to be
                // asked once more.
                Log.d("CameraPermission", "Camera permission is needed for QR code scanning")
                CodeUtils.toast("Camera permission is needed for QR code scanning")
            } else {
                Log.d("CameraPermission", "Camera permission was granted")
                launchActivity()
            }
        }
    }

    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-subscribes after a detach has disposed the subscription, so a reattached view reacts
        // to permission results again.
        if (cameraPermissionResponse.isDisposed) cameraPermissionResponse = subscribeCameraPermission()
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops a detached view from starting the scanner when a later permission
        // result comes in.
        cameraPermissionResponse.dispose()
        super.onDetachedFromWindow()
    }

    private fun makeBtn(txt: String, backgroundShape : RoundRectShape) : Button {
        fun makeStrokedShape(strokeWidth : Int, color: Int, shape: RoundRectShape) = ShapeDrawable(shape).apply {
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.color = color
        }

        val btn = Button(context,null, R.style.TableNumber)
        val scale = btn.resources.displayMetrics.density
        // Rounds by adding 0.5 before truncating: at density 2, left padding is 20 px and the
        // other sides get 4 px.
        val leftPadding = ((10 * scale) + 0.5f).toInt()
        val restPadding = ((2 * scale) + 0.5f).toInt()
        val strokeWidth = (1 * ImageUtils.density).roundToInt()
        val normalPaint = Color.DKGRAY
        val pressedPaint = Color.LTGRAY

        btn.text = txt
        btn.gravity = Gravity.CENTER
        btn.setTextColor(Color.DKGRAY)

        val normalStroke = makeStrokedShape(strokeWidth, normalPaint, backgroundShape)
        btn.setLayerPaint(normalStroke.paint)

        val pressedFill = ShapeDrawable(backgroundShape).apply { paint.style = Paint.Style.FILL ; paint.color = pressedPaint }
        // A LayerDrawable draws in array order, so the light gray fill is painted over the
        // outline.
        val pressedLayer = LayerDrawable(arrayOf<Drawable>(normalStroke, pressedFill))

        // Both states are inset by half the stroke, e.g. at density 1.5 the stroke rounds to 2 px
        // and the inset is 1 px, which keeps the centred stroke inside the bounds.
        btn.background = MSDrawable()
                .normal(InsetDrawable(normalStroke, strokeWidth/2))
                .pressed(InsetDrawable(pressedLayer, strokeWidth/2))
                .build()
        btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qrcode_scanner, 0, 0, 0)

        btn.setPadding(
                leftPadding,
                restPadding,
                restPadding,
                restPadding)
        
        return btn
    }


    private fun isCameraPermissiongranted() =
            ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * An exact match is needed, so "Loading... " with a trailing space does not count as waiting.
     */
    private fun isWaitingQRMessages(text: String): Boolean {
        return when(text){
            "Loading..." -> true
            else -> false
        }
    }

    private fun isDefinedQRMessages(text: String): Boolean {
        return when(text){
            "Connection error!", "Code is not valid!", "Wrong Restaurant!"-> true
            else -> false
        }
    }

    private fun launchActivity() {
        val qrCodeReader = Intent(this.context, ScannerViewActivity::class.java)
        // The scanner receives the type's key under the extra "Variable_To_Track"; 101 is the
        // request code.
        qrCodeReader.putExtra("Variable_To_Track", this.type.key)
        this.activity.startActivityForResult(qrCodeReader, 101)

        // Observer to react on type.variableToTrack
        when(type.variableToTrack.hasObservers()){
            // A subscription is made only while the subject has no observers, so repeated presses
            // add no extra handler, and that one handler serves whichever instance is current.
            false -> type.variableToTrack.observeOn(AndroidSchedulers.mainThread()).doOnNext {
                // Null values are skipped; inside run, field, context, errorIsVisible and isValid
                // belong to the companion's current instance.
                if (it != null) currentObject?.run {
                    val hasError = isDefinedQRMessages(it)
                    val isWaitingMessage = isWaitingQRMessages(it)

                    when {
                        // An error string clears the text box, shows an alert the user must close
                        // with OK, and hides the error icon.
                        hasError -> {
                            currentObject?.field?.setValue("")
                            val alertDialog : AlertDialog = context.let{ cont ->
                                // Creating of alert dialog
                                AlertDialog.Builder(cont).apply{
                                    setTitle("Error")
                                    setMessage("Error in reading table QR Code. Please try again.")
                                    setPositiveButton("OK") { dialog, _ -> dialog?.dismiss() }
                                }.create()
                            }
                            alertDialog.setCancelable(false)
                            alertDialog.show()
                            errorIsVisible = false
                        }

                        // Waiting text is shown as it is, and the icon stays hidden even though
                        // isValid is false for it.
                        isWaitingMessage -> {
                            currentObject?.field?.setValue(it)
                            errorIsVisible = false
                        }
                        else -> {
                            // Any other value counts as scanned content; if the validator rejects
                            // it, the error icon appears.
                            currentObject?.field?.setValue(it)
                            errorIsVisible = !isValid
                        }
                    }
                }
            } .subscribe()
            else -> {}
        }
    }

    companion object {
        /**
         * Assigned in each constructor; the scanner result handler writes into whichever instance
         * it holds.
         */
        var currentObject: QRReaderField? = null // Static reference to the instance
    }
}
