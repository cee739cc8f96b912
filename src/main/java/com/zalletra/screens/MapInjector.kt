/*
 * Toggles a map panel for a GenericActivity, driven by the map options passed to update. Non-null
 * options show a nav bar button whose selected state tracks whether the map container is visible;
 * null options remove the button and hide the map. The map fragment is added to the container only
 * on the first show and is kept afterwards, taking later options directly. The container defaults
 * to the activity's view with the given id, so the activity's layout must be set before
 * construction.
 */
package com.zalletra.screens

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import com.renleren.common.utils.MSDrawable
import com.zalletra.app.BaseApp
import com.zalletra.common.ImageCache
import com.zalletra.maps.MySightMapFragment
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class MapInjector(
        private val activity: GenericActivity,
        @param:IdRes private val mapContainerId: Int,
        private val mapWrapper: ViewGroup = activity.findViewById(mapContainerId)
) {

    /**
     * Built on first use. Both icons must be in the cache, or !! throws. The normal and selected
     * states share the nav bar text color.
     */
    private val mapButtonDrawable : StateListDrawable by lazy {
        ImageCache.getInstance().let {
            val large = it.getIcon(ImageCache.Icon.MAP_OPEN)
            val largeSelected = it.getIcon(ImageCache.Icon.MAP_CLOSE)
            val color = BaseApp.theme().navBarTextColor
            MSDrawable(activity.resources).normal(large!!, color).selected(largeSelected!!, color).build();
        }
    }

    private fun showMapIcon() {
        activity.navBar.setRightButton(mapButtonDrawable) { b ->
            showMap(!b.isSelected);
            b.isSelected = !b.isSelected
        }
    }

    private fun hideMapIcon() {
        activity.navBar.rightButton.isSelected = false
        activity.navBar.setSpaceOnRight()
    }

    //region MAP

    private var mapFragment: MySightMapFragment? = null

    private fun showMap(show: Boolean) {
        // Hide keyboard
        activity.currentFocus?.let {
            if (it is EditText) {
                (it.parent as? ViewGroup)?.isFocusableInTouchMode = true;
                it.clearFocus();
                (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0);
            } else {
                (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0);
            }
        }

        mapWrapper.visibility = if (show) View.VISIBLE else View.GONE

        // The fragment is created only on the first show, with the stored options. Later hides
        // just set the container GONE and keep the fragment.
        if (show && mapFragment == null) {
            val fragment = MySightMapFragment()
            fragment.setRCMapOptions(options);
            val activ = activity as FragmentActivity
            val transaction = activ.supportFragmentManager.beginTransaction()
            transaction.add(mapContainerId, fragment, "MAP")
            transaction.commit()

            this.mapFragment = fragment;
        }
    }

    private var options: BaseRouteCoreGoogleMapBridge.RCMapOptions? = null;


    fun update(options: BaseRouteCoreGoogleMapBridge.RCMapOptions?) {
        if (options == null) {
            this.options = null;
            hideMapIcon()
            showMap(false);
            return;
        }

        // Options that are equal by equals skip the rest, so repeated updates don't re-send them
        // to the fragment.
        if (this.options == options) return;

        this.options = options;

        showMapIcon()

        // Null until the map is first shown; showMap then hands the stored options to the new
        // fragment.
        mapFragment?.setRCMapOptions(options);
    }
}
