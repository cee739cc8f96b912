/*
 * Shows the contacts of the entity held by EntityRepository as one scrolling column. Contacts are
 * read lazily once per fragment and split by type into regular rows, which ContactsAdapter builds
 * and which are added straight into a LinearLayout, and social or review icons, shown in a
 * horizontal strip. A map fragment follows. Inside EntityDetailActivity, when a pending
 * accommodation request exists, a booking button comes last. After layout, adjustFooterViews pads
 * and grows the map so the content reaches the bottom of the screen, and tapping a row or icon
 * passes the contact's url to UrlUtils.tryAll.
 */
package com.zalletra.entity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.CFApp
import com.renleren.common.extensions.centerViewGroupContentsIfPossible
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.ViewUtils
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBarActivity
import com.zalletra.common.ResizableMySightMapFragment
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.EntityDetailActivity
import com.zalletra.requests.BookingUiHelper
import com.zalletra.requests.RequestFormActivity
import com.zalletra.services.Contact
import com.zalletra.services.EntityRepository
import com.zalletra.util.SpacingItemDecoration

import kotlin.math.roundToInt

class ContactsFragment : BaseFragment() {

    lateinit var scrollView: ObservableScrollView
    lateinit var list: LinearLayout
    private var mapView: FrameLayout? = null

    private var bookBtn: Button? = null

    /**
     * Read once when the fragment is constructed, so a theme change later does not recolor this
     * instance.
     */
    private val tintColor = AppObservables.currentTheme.mainTextColor

    /**
     * First read in onViewCreated; getContacts throws if EntityRepository has no entity at that
     * point.
     */
    private val contacts by lazy { getContacts() }

    private val allowedRegularTypes by lazy {
        listOf(
            Contact.Type.Address, Contact.Type.Coordinates,
            Contact.Type.Email, Contact.Type.Phone, Contact.Type.Other, Contact.Type.Site, Contact.Type.BookingMail
        )
    }

    /**
     * Built from contacts, from which getContacts has already removed BookingMail entries, so
     * BookingMail here never matches.
     */
    private val regularContacts by lazy {
        contacts.filter { it.type in allowedRegularTypes }
    }

    private val allowedSocialNetworkTypes by lazy {
        listOf(Contact.Type.Social, Contact.Type.Review)
    }

    private val socialNetworkContacts by lazy {
        contacts.filter { it.type in allowedSocialNetworkTypes }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_contacts, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        list = view.findViewById<LinearLayout>(R.id.list)
        scrollView = view.findViewById<ObservableScrollView>(R.id.scrollview)

        addHeaderIfNeeded(scrollView, view.findViewById<FrameLayout>(R.id.root))

        val contactsAdapter = ContactsAdapter(context, regularContacts, tintColor)

        // Each row is built with a null convertView, so every contact gets its own view and
        // nothing is recycled. The click listener looks up item i again when tapped.
        for (i in 0 until contactsAdapter.count) {
            val view = contactsAdapter.getView(i, null, list)
            view.setOnClickListener { UrlUtils.tryAll(context, contactsAdapter.getItem(i).url) }
            list.addView(view)
        }


        // The social strip is added only when at least one Social or Review contact exists, so the
        // map directly follows the rows otherwise.
        if (socialNetworkContacts.isNotEmpty()) list.addView(makeSocialFooter(socialNetworkContacts))

        mapView = makeMapView()
        // The map container must be in this hierarchy before the committed transaction runs,
        // because the fragment is attached by container id.
        list.addView(mapView)

        if (activity is EntityDetailActivity) {
            val accommodationRequest = RequestFormActivity.accommodationRequest
            if (accommodationRequest != null) {

                StatisticConstants.RequestsMarketplace.openScreenWithRequest(
                    "REQUEST:${accommodationRequest.requestTypeId}:${accommodationRequest.requestType?.nameEN}" +
                            " (Entity->Contacts)"
                )

                bookBtn = Button(context)
                BookingUiHelper(context).initBookingButtonRect(bookBtn!!, accommodationRequest, "Entity->Contacts")
                // If initBookingButtonRect left the button hidden, it is never added, and
                // adjustFooterViews checks for this through its null parent.
                if (bookBtn!!.visibility == View.VISIBLE) list.addView(bookBtn)
            }
        } else {
            // Outside EntityDetailActivity the map is also stretched on the first layout. Inside
            // it, stretching only happens through setUserVisibleHint.
            CodeUtils.runOnceOnLayoutChange(list) { adjustFooterViews() }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The fragment's view is needed to size the footer, so nothing happens while it is hidden
        // or detached from an activity.
        if (!isVisibleToUser) return
        if (activity == null) return
        adjustFooterViews()
    }

    /**
     * Grows the map at the bottom so the content reaches the bottom of the first ancestor
     * that fits within the screen height.
     */
    private fun adjustFooterViews() {

        // Walks up from the list until a view no taller than the screen is found. For example,
        // with a 1920 px screen, a 2500 px list and an 1800 px parent, the parent's 1800 px
        // becomes the target.
        val desiredHeight = resources.displayMetrics.heightPixels

        var parentView: View = list
        while (parentView.measuredHeight > desiredHeight) {
            parentView = parentView.parent as View
        }

        // Inside EntityDetailActivity, 100 dp is kept back. At density 3, contentHeight is 1800
        // minus 300, which is 1500.
        val extraHeightCompensation = if (activity is EntityDetailActivity) (100 * ImageUtils.density).roundToInt() else 0

        val contentHeight = parentView.measuredHeight - extraHeightCompensation

        // Each call registers a new listener. Whenever it finds space, it adds to the current
        // padding and height instead of setting them.
        CodeUtils.runOnLayoutChange(list) {
            val btnBottomY: Int = if (bookBtn != null) {
                // With no parent the button was never added (it was not visible), so its y and
                // height say nothing about the list; return true without resizing, so the layout
                // listener is not kept (and stacked on each visible hint) for a button never added.
                if (bookBtn!!.parent == null) return@runOnLayoutChange true
                (bookBtn!!.y + bookBtn!!.height).toInt()
            } else {
                (mapView!!.y + mapView!!.height).toInt()
            }

            // Measured to the button's bottom when one exists, otherwise to the map's bottom. With
            // a bottom of 1200 and contentHeight 1500, 300 px are filled.
            val spaceToFillAtBottom: Int = contentHeight - btnBottomY

            if (spaceToFillAtBottom > 0) {
                // The top padding and the height grow by the same amount, so the map keeps its
                // visible size and is pushed down to the bottom edge.
                mapView!!.setPadding(mapView!!.paddingLeft + 0, mapView!!.paddingTop + spaceToFillAtBottom, mapView!!.paddingRight + 0, mapView!!.paddingBottom + 0)
                mapView!!.layoutParams.height += spaceToFillAtBottom
                mapView!!.requestLayout()
            }

            true
        }
    }

    private fun makeMapView(): FrameLayout {
        val appWidth = CFApp.storedContext.resources.displayMetrics.widthPixels

        val mapLayout = FrameLayout(activity!!)
        mapLayout.id = com.zalletra.news.R.id.mapContainer
        // The height is a fixed fraction of the screen width. For example, 1080 px wide gives 480
        // px.
        mapLayout.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (appWidth * 0.4444444444444444).toInt())

        val map = ResizableMySightMapFragment()

        map.setRCMapOptions(EntityDetailActivity.getHotelMapOptions(null))

        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(com.zalletra.news.R.id.mapContainer, map, "map")
        fragmentTransaction.commit()

        // The navigation bar is handed to the map only when the host activity provides one.
        if (activity is NavBarActivity) {
            map.setNavBar((activity as NavBarActivity).navBar)
        }

        return mapLayout
    }

    private fun makeSocialFooter(socialNetworkContacts: List<Contact>): View {
        val frameLayout = FrameLayout(activity!!)

        val recyclerView = RecyclerView(activity!!)

        recyclerView.adapter = SocialContactsAdapter(socialNetworkContacts, tintColor)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.clipToPadding = false
        val padding = (16 * ImageUtils.density).roundToInt()
        recyclerView.setPadding(padding, 0, padding, 0)

        // Space icons so about 5.4 fit on screen, falling back to 4.4 when the gap gets too small
        val availableWidth = resources.displayMetrics.widthPixels - recyclerView.paddingLeft
        // With a 1080 px screen at density 3, the space is 1080 minus 48, which is 1032. 1032 /
        // 5.4 gives 191, and minus the 150 px icon leaves a 41 px gap. A 720 px screen gives -26,
        // below 15, so the 4.4 divisor is used and leaves 2 px.
        var minDistBetweenIcons = (availableWidth / 5.4f).toInt() - SocialContactsAdapter.ImageViewHolder.WIDTH
        if (minDistBetweenIcons < (5 * ImageUtils.density).roundToInt()) {
            minDistBetweenIcons = (availableWidth / 4.4f).toInt() - SocialContactsAdapter.ImageViewHolder.WIDTH
        }
        recyclerView.addItemDecoration(SpacingItemDecoration(minDistBetweenIcons, 0))
        recyclerView.centerViewGroupContentsIfPossible()

        val height = (60 * ImageUtils.density).roundToInt()
        // A 60 dp strip is centered inside a 100 dp footer, leaving equal space above and below.
        frameLayout.addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER))

        val footerHeight = (100 * ImageUtils.density).roundToInt()
        frameLayout.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight)

        return frameLayout
    }

    private class SocialContactsAdapter(private val contacts: List<Contact>, private val tintColor: Int) : RecyclerView.Adapter<SocialContactsAdapter.ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageViewHolder(ImageView(parent.context), tintColor)

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val contact = contacts[position]
            // A bundled icon named after the lowercased refCode is preferred over the contact's
            // multimedia url. refCode must not be null.
            val localizedIcon = "${contact.refCode!!.toLowerCase()}.png"

            val uri: String? = if (UIL.existsOnPackage(localizedIcon)) {
                UIL.getUri(localizedIcon)!!
            } else {
                contact.multimedia
            }

            // The icon is tinted with the theme color, while tintColor becomes the oval background
            // in ImageViewHolder.
            UIL.displayIconTinted(uri, holder.imageView, BaseApp.theme().colorOverColorOverWhite())

            // Set on each bind, so a recycled holder always opens the url of the contact it
            // currently shows.
            holder.imageView.setOnClickListener { v ->
                UrlUtils.tryAll(v.context, contact.url)
            }
        }

        override fun getItemCount() = contacts.size

        class ImageViewHolder(val imageView: ImageView, backgroundColor: Int) : RecyclerView.ViewHolder(imageView) {
            init {
                // With a 50 dp square and 12 dp of padding on every side, the drawn icon is 26 dp.
                val padding = (12 * ImageUtils.density).roundToInt()
                imageView.setPadding(padding, padding, padding, padding)
                imageView.layoutParams = RecyclerView.LayoutParams(WIDTH, WIDTH)
                imageView.background = ImageUtils.getOvalDrawable(backgroundColor)
            }

            companion object {
                /**
                 * Computed once, when the companion is first used, from the density at that
                 * moment.
                 */
                val WIDTH = (50 * ImageUtils.density).roundToInt()
            }
        }
    }

    class ContactsAdapter(context: Context, objects: List<Contact>, private val tintColor: Int) : CFArrayAdapter<Contact>(context, objects) {

        private val dp20 = (20 * ImageUtils.density).roundToInt()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A reused view must come from createView, because its tag is cast to ContactHolder.
            val view = (convertView as? ViewGroup) ?: createView(parent)

            val contactHolder = view.tag as ContactHolder

            val contact = getItem(position)

            setImage(contactHolder, contact.multimedia)
            contactHolder.contact.text = contact.contact
            ViewUtils.setVisibleText(contactHolder.description, contact.description)

            val url = contact.url
            // Only rows whose url starts with "http" are limited to one ellipsized line, with text
            // and icon centered vertically.
            if (url != null && url.startsWith("http")) {
                contactHolder.contact.setSingleLine()
                contactHolder.contact.ellipsize = TextUtils.TruncateAt.END
                (contactHolder.contact.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
                (contactHolder.icon.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
            }

            if (BaseApp.useCustomTypeFaceOnBody()) {
                contactHolder.contact.typeface = ResourcesCompat.getFont(contactHolder.contact.context, R.font.opensansregular)
            }

            return view
        }

        inner class ContactHolder(var contact: TextView, var description: TextView, var icon: ImageView)

        /**
         * Rows are inflated from contact_item. The holder is stored in the tag so getView can
         * rebind a reused view without further findViewById lookups.
         */
        private fun createView(parent: ViewGroup): ViewGroup {
            val inflate = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false)
            val view = inflate as ViewGroup
            val viewContact = view.findViewById<TextView>(R.id.value)
            val viewDes = view.findViewById<TextView>(R.id.description_view)
            val viewIcon = view.findViewById<ImageView>(R.id.imagekey)

            val contactHolder = ContactHolder(viewContact, viewDes, viewIcon)

            val layoutParams = contactHolder.icon.layoutParams
            /**
             * The icon is forced to a 20 dp square, whatever size the layout declares.
             */
            layoutParams.width = dp20
            layoutParams.height = dp20

            BaseApp.theme().setupBody(contactHolder.contact, null)
            BaseApp.theme().setupBody(contactHolder.description, null)

            view.tag = contactHolder
            return view
        }

        private fun setImage(holder: ContactHolder, url: String?) {
            // Clearing the drawable first means a reused row, or a contact without multimedia,
            // shows no stale icon.
            holder.icon.setImageDrawable(null)
            url?.let {
                UIL.displayTintedIconDependingOnSDK(url, holder.icon, tintColor)
            }
        }
    }

    companion object {
        /**
         * The entity must be loaded before this is called. BookingMail contacts are always dropped
         * here.
         */
        fun getContacts() = (EntityRepository.getEntity()!!.contacts.filterNot { it.type == Contact.Type.BookingMail })
    }
}
