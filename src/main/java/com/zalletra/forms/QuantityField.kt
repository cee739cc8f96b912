/*
 * A horizontal row that shows a number input taking two shares of the width, followed by a minus
 * button and a plus button taking one share each. The buttons read the current number, step it by
 * one, clamp it to the QUANTITY type's min..max and write it back through the inner field's
 * setValue. The result, the error display and setValue all pass straight through to the inner
 * NumberField. Validity is checked here, and each emission of the observable refreshes the error
 * display from it.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.zalletra.common.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class QuantityField(context: Context, override val formField: FormField) : LinearLayout(context), FormFieldInterface<String> {
    val field = NumberField(context, formField)
    /**
     * Both buttons share a 5dp corner radius, e.g. 10 px at density 2; each gets a different
     * corner-flag combination.
     */
    private val plusBtn: Button = makeBtn("+", ShapeUtils.makeRoundRectShape(
            (ImageUtils.density * 5f).roundToInt(), false, true))
    private val minusBtn: Button = makeBtn("−", ShapeUtils.makeRoundRectShape(
            (ImageUtils.density * 5f).roundToInt(), true))
    /**
     * The cast throws ClassCastException unless the field's type is QUANTITY. It runs before the
     * init block, so the click listeners always find it set.
     */
    private val type: FormFieldType.QUANTITY = formField.type as FormFieldType.QUANTITY

    init {
        addView(field, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f).apply {
            gravity = Gravity.NO_GRAVITY
            rightMargin = (ImageUtils.density * 5f).roundToInt()
        })

        addView(minusBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
            gravity = Gravity.NO_GRAVITY
            leftMargin = (5f * ImageUtils.density).roundToInt()
        })
        addView(plusBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
            gravity = Gravity.NO_GRAVITY
            // A negative margin of one dp (−2 px at density 2) pulls the plus button left so that
            // its border overlaps the minus button's.
            leftMargin = (-1 * ImageUtils.density).roundToInt()
        })

        // Empty or non-numeric text counts as 0, so minus first gives -1 and then clamps. coerceIn
        // throws if type.min exceeds type.max. The listeners read type only on click.
        minusBtn.setOnClickListener {
            setValue((optIntResult ?: 0).dec().coerceIn(type.min..type.max))
        }
        plusBtn.setOnClickListener {
            setValue((optIntResult ?: 0).inc().coerceIn(type.min..type.max))
        }
    }

    private fun makeBtn(txt: String, backgroundShape: RoundRectShape): Button = Button(context, null, R.style.NumberPickerButton).apply {
        text = txt
        gravity = Gravity.CENTER
        textSize = 20f
        setTextColor(Color.DKGRAY)
        // Stroke width of one dp, rounded to whole pixels: 1 px at density 1 and 3 px at density
        // 3.
        val size: Int = (1 * ImageUtils.density).roundToInt()
        val borda = ShapeDrawable(backgroundShape).apply {
            paint.run {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = size.toFloat()
                color = Color.DKGRAY
            }
        }
        setLayerPaint(borda.paint)

        val pressed = ShapeDrawable(backgroundShape).apply {
            paint.run {
                style = Paint.Style.FILL
                color = Color.LTGRAY
            }
        }

        // A stroke is centred on the outline, so half of it would fall outside the bounds; the
        // size/2 inset keeps it visible. Integer division gives an inset of 0 for a 1 px stroke
        // and 1 for a 3 px stroke. When pressed, the border is drawn first and the light-gray fill
        // is drawn over it.
        background = MSDrawable().normal(InsetDrawable(borda, size / 2))
                .pressed(InsetDrawable(LayerDrawable(arrayOf<Drawable>(borda, pressed)), size / 2)).build()
    }

    override val result: String get() = this.field.result
    /**
     * Null for empty or non-numeric text, while intResult throws NumberFormatException in those
     * cases.
     */
    val optIntResult get() = this.result.toIntOrNull()
    val intResult get() = this.result.toInt()

    /**
     * With min 1 and max 10, "0" is invalid and "5" is valid. Empty or non-numeric text is valid
     * only when the field is not required.
     */
    override val isValid get() = (this.optIntResult?.let { i -> i in (type.min..type.max) } ?: !formField.required)
    /**
     * Each read builds a new chain over the inner field's stream, delivered on the main thread.
     */
    override val observable: Observable<out FormFieldInterface<String>> get() = this.field.observableWithoutValidation.observeOn(AndroidSchedulers.mainThread()).doOnNext {
        errorIsVisible = !isValid
    }

    override var errorIsVisible: Boolean
        get() = this.field.errorIsVisible
        set(value) {
            this.field.errorIsVisible = value
        }

    override fun setValue(value: Any) {
        field.setValue(value)
    }
}
