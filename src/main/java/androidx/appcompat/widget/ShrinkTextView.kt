/*
 * A text view that, under an AT_MOST width, shrinks to its widest wrapped line plus compound
 * padding rather than filling all the width it is offered.
 */
package androidx.appcompat.widget

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.view.View

import kotlin.math.ceil

class ShrinkTextView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // When the text wraps, limit the width to the widest line instead of the whole available width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specializedWidthMeasureSpec = when (View.MeasureSpec.getMode(widthMeasureSpec)) {
            View.MeasureSpec.AT_MOST -> layout
                ?.takeIf { it.lineCount > 1 }
                ?.maxLineWidth
                ?.plus(compoundPaddingLeft)
                ?.plus(compoundPaddingRight)
                ?.let { ceil(it) }
                ?.let { View.MeasureSpec.makeMeasureSpec(it.toInt(), View.MeasureSpec.AT_MOST) }

            else -> null
        }

        super.onMeasure(specializedWidthMeasureSpec ?: widthMeasureSpec, heightMeasureSpec)
    }

    private val Layout.maxLineWidth: Float?
        get() = (0 until lineCount)
            .map { getLineWidth(it) }
            .maxOrNull()
}
