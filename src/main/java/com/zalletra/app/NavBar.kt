/*
 * A horizontal navigation bar view holding a left button, a centred title and a right button, all
 * inflated from a layout. Construction runs in a fixed order: XML attributes are read into the
 * title and colour fields, the layout is inflated and those fields are applied, then the current
 * app theme is applied. Both buttons start hidden, and each setter shows the button it fills. The
 * companion object holds app-wide defaults, which are used when the XML gives no value.
 */
package com.zalletra.app

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import com.renleren.common.R
import com.renleren.common.extensions.isVisible
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.ResourceUtils
import com.zalletra.AppTheme
import com.zalletra.StandardButtons
import com.zalletra.UIButton
import com.zalletra.applyTo

import kotlin.math.roundToInt

open class NavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Alias of leftButton, so a change through either name affects the same view.
   */
  val backButton: ImageView
    get() = leftButton

  /**
   * Lazy lookups only work after viewSetup has inflated the layout; reading them during
   * getXmlProperties would find no view.
   */
  val leftButton: ImageButton by lazy { findViewById(R.id.left_button) }

  val rightButton: ImageButton by lazy { findViewById(R.id.right_button) }

  val titleView: TextView by lazy { findViewById(R.id.nav_title) }
  private var xmlTitle: String? = null
  /**
   * Falls back to the companion default, then to NO_COLOR (0, a fully transparent colour int).
   */
  private var color: Int = defaultColor ?: NO_COLOR
  private var textColor: Int = defaultTextColor ?: NO_COLOR
  private var pressedColor: Int = 0

  /**
   * getXmlProperties must run before viewSetup, because viewSetup applies xmlTitle, color and
   * textColor.
   */
  init {
    attrs?.let { getXmlProperties(it) }
    viewSetup()

    AppObservables.currentTheme.applyTo(this)
  }

  private fun getXmlProperties(attrs: AttributeSet) {
    val a = context.obtainStyledAttributes(attrs, R.styleable.NavBar2)
    try {
      // In the layout editor preview the title is skipped, so t is never called there.
      xmlTitle = a.getString(R.styleable.NavBar2_android_text)?.takeIf { !isInEditMode }?.let { t(it) }
      textColor = a.getColor(R.styleable.NavBar2_android_textColor, defaultTextColor ?: NO_COLOR)
      color = a.getColor(R.styleable.NavBar2_android_color, defaultColor ?: NO_COLOR)
      // A darker shade is derived only when a real colour was given.
      if (color != NO_COLOR) {
        pressedColor = computeDarkerColor(color)
      }
    } finally {
      // Recycling in finally releases the TypedArray even if reading an attribute throws.
      a.recycle()
    }
  }

  private fun viewSetup() {
    // Attaches the inflated children to this bar; every lazy child lookup depends on this step.
    inflate(context, R.layout.nav_bar_new, this)
    xmlTitle?.let { setTitle(it) }
    defaultTypeface?.let { titleView.typeface = it }
    setBackgroundColor(color)
    setTextColor(textColor)
    // Both buttons start GONE until a caller sets one.
    noButtons()
  }

  fun setRightButtonDrawable(drawable: Drawable) {
    rightButton.setImageDrawable(drawable)
  }

  fun setBackButtonDrawable(drawable: Drawable) {
    leftButton.setImageDrawable(drawable)
  }

  fun setTypeface(typeface: Typeface) {
    titleView.typeface = typeface
  }

  fun setTypeface(@FontRes typeface: Int) {
    titleView.typeface = ResourcesCompat.getFont(titleView.context, typeface)
  }

  fun setTextColor(color: Int): NavBar {
    this.textColor = color
    titleView.setTextColor(this.textColor)
    return this
  }

  /**
   * Defaults:
   * - Icon: `defaultBackDrawable`
   * - OnClick action: `activity.finish()`
   */
  @JvmOverloads
  fun setBackButton(drawable: Drawable? = null, onClick: View.OnClickListener? = null) {
    val backIcon = drawable ?: defaultBackDrawable
    // The default action assumes the view's context is an Activity, because it casts the context
    // before calling finish.
    val backAction = onClick ?: View.OnClickListener { (context as Activity).finish() }
    setLeftButton(backIcon, backAction)

    // If the right button is not visible, add some spacing
    if (!rightButton.isVisible) setSpaceOnRight()
  }

  /**
   * Show left button and load icon and action.
   */
  fun setLeftButton(icon: Drawable, onClick: View.OnClickListener) {
    leftButton.visibility = VISIBLE
    leftButton.setImageDrawable(icon)
    leftButton.setOnClickListener(onClick)
  }

  /**
   * Show right button and load icon and action.
   */
  fun setRightButton(icon: Drawable, onClick: (View) -> Unit) {
    rightButton.visibility = VISIBLE
    rightButton.setImageDrawable(icon)
    rightButton.setOnClickListener(onClick)
  }

  /**
   * Hide left button
   */
  fun noLeftButton() {
    leftButton.visibility = GONE
  }

  /**
   * Hide right button
   */
  fun noRightButton() {
    rightButton.visibility = GONE
  }

  /**
   * Hide left and right buttons
   */
  open fun noButtons() {
    noLeftButton()
    noRightButton()
  }

  /**
   * Shows right button and returns it.
   */
  fun showRightButton(): ImageButton {
    rightButton.visibility = VISIBLE
    return rightButton
  }

  fun setTitle(title: CharSequence?): NavBar {
    // A null title clears the text.
    return this.apply { this.titleView.text = title ?: "" }
  }

  /**
   * The title is moved into a new horizontal wrapper, so views can later be added beside it and
   * stay centred as a group.
   */
  fun wrapTitle() {
    val layoutTitle = LinearLayout(context)
    layoutTitle.orientation = LinearLayout.HORIZONTAL

    // replaceTitle detaches titleView first; adding a view that still has a parent would throw.
    replaceTitle(layoutTitle)

    layoutTitle.addView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

    layoutTitle.gravity = Gravity.CENTER
  }

  fun setRightButtonClickListener(listener: View.OnClickListener): NavBar {
    this.rightButton.setOnClickListener(listener)
    return this
  }

  fun setSpaceOnRight() {
    this.rightButton.visibility = View.INVISIBLE
  }

  fun replaceTitle(view: View) {
    // Inserting at the title's index before removing it keeps the new view in the title's slot.
    addView(view, indexOfChild(titleView))
    removeView(titleView)
    val layoutParams = view.layoutParams as LayoutParams
    // Width 0 with weight 1 makes the view take all width left over by the buttons.
    layoutParams.width = 0
    layoutParams.height = LayoutParams.MATCH_PARENT
    layoutParams.weight = 1f
    layoutParams.gravity = Gravity.CENTER
  }

  private fun setOnButton(buttonDefinition: UIButton, buttonView: ImageButton, then: (() -> Unit)?) {
    val image = buttonDefinition.image
    val string = buttonDefinition.labelCode
    val action = buttonDefinition.action
    // The button's own action runs first, with the clicked view's context, and then the optional
    // follow-up.
    val onClick: (View) -> Unit = { view ->
      action(view.context)
      then?.invoke()
    }

    setOnButton(buttonView, image, string, onClick)
  }

  private fun setOnButton(
    buttonView: ImageButton,
    image: Image,
    labelCode: String,
    action: (View) -> Unit
  ) {
    image.placeOn(buttonView, ImageView.ScaleType.FIT_CENTER)
    // The accessibility description is the translated label rather than the raw code.
    buttonView.contentDescription = t(labelCode)
    buttonView.setOnClickListener(action)
  }

  fun setLeftButton(button: UIButton, additionalAction: (() -> Unit)? = null) {
    setOnButton(button, leftButton, additionalAction)
    leftButton.visibility = VISIBLE
  }

  fun setRightButton(button: UIButton, additionalAction: (() -> Unit)? = null) {
    setOnButton(button, rightButton, additionalAction)
    rightButton.visibility = VISIBLE
  }

  fun setRightButton(image: Image, labelCode: String, onClick: (View) -> Unit) {
    setOnButton(rightButton, image, labelCode, onClick)
    rightButton.visibility = VISIBLE
  }

  fun setRightButton(view: View) {
    // The built-in right button is hidden, and the given view is appended at the end as a square
    // of 50 density-independent pixels; at density 2.0 that is 100 px on each side.
    noRightButton()
    val params = LayoutParams(
      (50 * ImageUtils.density).roundToInt(),
      (50 * ImageUtils.density).roundToInt(),
      0F
    )
    params.gravity = Gravity.CENTER
    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
    addView(view, params)
  }

  /**
   * Re-applies the current theme on demand and returns that theme.
   */
  fun applyCurrentTheme(): AppTheme = AppObservables.currentTheme.applyTo(this)

  val foregroundColor: Int
    get() = textColor

  fun setForegroundColor(@ColorInt value: Int) {
    textColor = value
    titleView.setTextColor(textColor)
    // The colour also tints both button icons, so the title and the icons stay the same colour.
    leftButton.setColorFilter(value)
    rightButton.setColorFilter(value)
  }

  val bgColor: Int
    @ColorInt get() = color

  fun setBgColor(@ColorInt value: Int) {
    color = value
    this.setBackgroundColor(color)

    // The darker shade is recalculated on every background change.
    pressedColor = computeDarkerColor(color)
  }

  companion object {
    @Suppress("unused")
    private val TAG = NavBar::class.java.simpleName

    /**
     * Must be assigned before setBackButton is called without a drawable; otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var defaultBackDrawable: Drawable

    val NO_COLOR = 0

    @JvmField
    var defaultColor: Int? = null

    @JvmField
    var defaultTypeface: Typeface? = null

    @JvmField
    var defaultTextColor: Int? = null

    /**
     * Fraction passed to ResourceUtils.computeDarkerColor when deriving the darker shade.
     */
    val DARKNESS = 0.25
    private fun computeDarkerColor(@ColorInt color: Int) = ResourceUtils.computeDarkerColor(color, DARKNESS)
  }
}

/**
 * Uses the shared back-button definition; the same right-side spacing rule as setBackButton
 * applies.
 */
fun NavBar.setBackBtn() {
  setLeftButton(StandardButtons().backButton)

  // If the right button is not visible, add some spacing
  if (!rightButton.isVisible) setSpaceOnRight()
}
