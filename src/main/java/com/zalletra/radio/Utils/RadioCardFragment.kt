/*
 * Shows one radio station as a card page with its name and its logo, which Glide loads. The
 * fragment expects arguments holding a serialized RadiosObject under "radioDetails" and an int
 * "position". These must be set after getInstance, since getInstance creates the fragment bare. A
 * tap passes that position to RadioActivity.clickNextRadio. The inflated CardView is exposed
 * through cardView for the pager adapter.
 */
package com.zalletra.radio.Utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.GlideApp
import com.zalletra.radio.Objects.RadiosObject
import com.zalletra.radio.R
import com.zalletra.radio.RadioActivity
import com.zalletra.tv.utils.glide.TrimTransparency
import kotlin.math.roundToInt

class RadioCardFragment : Fragment() {

    /**
     * Logo box of 85 x 75 dp converted to pixels, for example 170 x 150 at density 2.0.
     */
    private val radioImageSize = Rect(0, 0, (85 * ImageUtils.density).roundToInt(), (75 * ImageUtils.density).roundToInt())

    /**
     * Transparent placeholder whose bounds reserve the logo box while the image loads.
     */
    private val space = ColorDrawable(0).apply { setBounds(radioImageSize) }

    /**
     * Lazy because resources needs an attached fragment. It is first built when onCreateView hands
     * it to Glide.
     */
    private val errorImage: BitmapDrawable by lazy {
        val icon = ResourcesCompat.getDrawable(resources, R.drawable.radio_default_icon, null)
        val bitmap: Bitmap? = if (icon != null) {
            if (icon is BitmapDrawable && icon.bitmap != null) {
                icon.bitmap
            } else {
                // draw the icon into a bitmap of its intrinsic size (at least 1x1)
                val width = icon.intrinsicWidth
                val height = icon.intrinsicHeight
                // A non-bitmap drawable is drawn onto a new ARGB bitmap. Each side is clamped to
                // at least 1 because createBitmap rejects zero or negative dimensions.
                Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    icon.setBounds(0, 0, width, height)
                    icon.draw(canvas)
                }
            }
        } else {
            null
        }
        // Scaled to 56 x 75 dp, narrower than the 85 dp logo box.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, (56 * ImageUtils.density).roundToInt(), (75 * ImageUtils.density).roundToInt(), true)
        BitmapDrawable(resources, scaledBitmap)
    }



    /*
   Radio item card
    */
    var cardView: CardView? = null
        private set
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.item_radio, container, false)

        //get arguments
        val radio = arguments!!.getSerializable("radioDetails") as RadiosObject


        // Kept in a field so the pager adapter can reach it through getCardViewAt. It stays null
        // until the view is created.
        cardView = view.findViewById(R.id.cardView_radio) as CardView

        val titleText = view.findViewById(R.id.title_radio) as TextView
        titleText.text = radio.name
        // Marks the title as selected, which Android requires before a marquee ellipsize will
        // scroll.
        titleText.isSelected = true



        //radio image
        val radioImage =view.findViewById(R.id.iv_radio) as ImageView

        // Trims transparent borders before center-cropping, and requests the image at the box size
        // so the decode matches the card.
        GlideApp.with(this)
                .load(radio.logo_path)
                .placeholder(space)
                .transform(MultiTransformation(
                        TrimTransparency(),
                        CenterCrop()))
                .override(radioImageSize.width(), radioImageSize.height())
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(errorImage)
                .into(radioImage)


        //select this radio in the activity
        view.setOnClickListener {
            (activity!! as RadioActivity).clickNextRadio(arguments!!.getInt("position"))
        }

        return view
    }

    companion object {

        fun getInstance(): Fragment {
            return RadioCardFragment()
        }
    }
}
