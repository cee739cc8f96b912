/*
 * Loads a list of radio stations, shows each one as a card in a ViewPager and streams the selected
 * station with ExoPlayer. Two BehaviorSubjects coordinate playback. radioOn holds the user's
 * choice, is toggled by the play button and drives tuning or stopping. radioIsPlaying is set by
 * the player methods and drives the play button icon. currentRadioPosition picks the card whose
 * serialized details supply the stream URL, and changing page while radioOn is true retunes to the
 * new card. All Rx subscriptions are collected in disposables, which onDestroy clears before it
 * releases the player.
 */
package com.zalletra.radio

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieDrawable
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.AnimationUtils
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.zalletra.StandardButtons
import com.zalletra.app.t
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.radio.Apis.ApiRadio
import com.zalletra.radio.Objects.RadiosObject
import com.zalletra.radio.Utils.CategoriesAdapter
import com.zalletra.radio.Utils.RadioAnalytics
import com.zalletra.radio.Utils.RadioCardFragment
import com.zalletra.radio.Utils.RadioCardFragmentPagerAdapter
import com.zalletra.radio.Utils.RadioShadowTransformer
import com.zalletra.setElevation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.activity_radio.*
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class RadioActivity : AppCompatActivity() {

    companion object {
        private val TAG = RadioActivity::class.java.simpleName
    }

    /**
     * Replaced with a freshly built instance by every stopPlaying call, so code must always read
     * this field again rather than hold on to an earlier player.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var videoSource: ProgressiveMediaSource

    /**
     * Index of the selected pager page. onPageSelected updates it, and getRadioUrl uses it to find
     * the card to stream.
     */
    var currentRadioPosition = 0
    var disposables = CompositeDisposable()

    /**
     * Reflects whether a stream has been prepared and started. It starts false, so the button
     * first shows the btn_radio_on drawable.
     */
    private var radioIsPlaying = BehaviorSubject.createDefault<Boolean>(false)
    /**
     * The user's requested on/off state. Because it is created with a default value, value!! never
     * throws, and every new subscriber first receives the current value.
     */
    var radioOn = BehaviorSubject.createDefault<Boolean>(false)

    /**
     * Starts true, so the setLoadingRadios(true) call in onCreate does not change this flag and
     * fades nothing. Only the later false call switches the views.
     */
    private var loadingRadios = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // The Lottie animation loops forever once started. It is started in prepareToPlayNewRadio
        // and reset to frame 0 on stop or on a player error.
        radio_animation.setAnimation("doorlock_anim_scan.json")
        radio_animation.repeatCount = LottieDrawable.INFINITE

        setupTopBar()
        // Must run before the player is built and before the radioOn subscription below, because
        // that subscription immediately replays false and calls stopPlaying, which releases and
        // rebuilds the player.
        setLoadingRadios(true)

        player = SimpleExoPlayer.Builder(applicationContext).build()

        val userAgent = Util.getUserAgent(applicationContext, UserAgentInterceptorRequest.fromContext(this).userAgentString())
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = DefaultDataSourceFactory(applicationContext, userAgent)

        // Passes 2 dp converted to pixels to the adapter. For example, at a density of 3.0 it
        // passes 6.0 px.
        val adapter = RadioCardFragmentPagerAdapter(supportFragmentManager, this.dpToPixels(2, this))
        val mCardShadowTransformer = RadioShadowTransformer(viewPager, adapter)

        viewPager.adapter = adapter
        viewPager.setPageTransformer(false, mCardShadowTransformer)
        // Page gap of 5 dp, rounded to whole pixels. For example, at a density of 2.625 the gap is
        // 13.125 px, which rounds to 13 px.
        viewPager.pageMargin = (5*ImageUtils.density).roundToInt()
        // Keeps up to three pages on each side of the current page attached, so nearby cards are
        // not recreated while swiping.
        viewPager.offscreenPageLimit = 3


        // The list arrives after an extra one-second delay. The result is then handled on the main
        // thread because it touches views and the adapter.
        var radiosRequest = ApiRadio().getRadios()
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {

                setLoadingRadios(false)

                // Only radios whose status equals "ok", ignoring case, become cards. Each card's
                // index in this filtered list is stored as "position".
                val filteredRadios = it.filter { radio -> radio.status.equals("ok", true) }

                filteredRadios.forEachIndexed { index, radio ->
                    val bundle = Bundle()
                    bundle.putSerializable("radioDetails", radio)
                    bundle.putInt("position", index)

                    val fragment = RadioCardFragment()
                    fragment.arguments = bundle
                    adapter.addCardFragment(fragment)
                }

                adapter.notifyDataSetChanged()
                // Tests the unfiltered response. Card scaling and the categories list are enabled
                // whenever the server returned any radio at all.
                if (it.isNotEmpty()) {
                    mCardShadowTransformer.enableScaling(true)
                    initCategoriesAdapter()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { setLoadingRadios(false) }
        if (canLog) {
            radiosRequest = radiosRequest.doOnSubscribe(logSubscribe(TAG, "ApiRadio().getRadios()"))
        }
        if (canLog) {
            radiosRequest = radiosRequest.doOnDispose(logDisposed(TAG, "ApiRadio().getRadios()"))
        }
        // Side effects run in the doOn operators, so the success consumer is empty. Errors are
        // only logged here, after doOnError has hidden the loading view.
        disposables += radiosRequest.subscribe(Functions.emptyConsumer(), logError(TAG, "ApiRadio().getRadios()"))

        var playingDrawable = radioIsPlaying
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Shows the "off" drawable while playing, because the button then acts to stop.
                if (it) {
                    btn_play.setImageDrawable(AppCompatResources.getDrawable(applicationContext, R.drawable.btn_radio_off))
                } else {
                    btn_play.setImageDrawable(AppCompatResources.getDrawable(applicationContext, R.drawable.btn_radio_on))
                }
            }
        if (canLog) {
            playingDrawable = playingDrawable.doOnSubscribe(logSubscribe(TAG, "radioIsPlayingDrawable"))
        }
        disposables += playingDrawable.subscribe(
            Functions.emptyConsumer(),
            logError(TAG, "radioIsPlayingDrawable"),
            logCompleted(TAG, "radioIsPlayingDrawable")
        )

        btn_play.setOnClickListener {
            // Only flips radioOn. The subscription below performs the actual tune or stop.
            if (radioOn.value!!) {
                radioOn.onNext(false)
            } else radioOn.onNext(true)
        }

        var radioOnChanges = radioOn
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // On subscription the replayed default false reaches this branch, so stopPlaying
                // runs once at startup.
                if (it) {
                    tuneRadio(getRadioUrl())
                } else {
                    stopPlaying()
                }
            }
        if (canLog) {
            radioOnChanges = radioOnChanges.doOnSubscribe(logSubscribe(TAG, "radioOn"))
        }
        disposables += radioOnChanges.subscribe(
            Functions.emptyConsumer(),
            logError(TAG, "radioOn"),
            logCompleted(TAG, "radioOn")
        )


        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentRadioPosition = position
                // Swiping while the radio is on switches the stream to the newly selected card's
                // URL. getRadioUrl reads the index that was just set above.
                if (radioOn.value!!) { tuneRadio(getRadioUrl()) }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        RadioAnalytics.analytics.screen(this, "RADIO")
    }

    private fun initCategoriesAdapter() {

        // Shared between the expand and collapse listeners. It toggles between 0 and 180 on each
        // event, so the indicator turns half a turn each time.
        var rotate = 0

        val categoriesList = ArrayList<RadioCategories>()
        // The first category is created as selected. The header title below shows it until the
        // user picks another.
        categoriesList.add(RadioCategories("Categoria 1", true))
        categoriesList.add(RadioCategories("Categoria 2", false))
        categoriesList.add(RadioCategories("Categoria 3", false))
        categoriesList.add(RadioCategories("Categoria 4", false))
        categoriesList.add(RadioCategories("Categoria 5", false))
        categoriesList.add(RadioCategories("Categoria 6", false))
        categoriesList.add(RadioCategories("Categoria 7", false))
        categoriesList.add(RadioCategories("Categoria 8", false))
        categoriesList.add(RadioCategories("Categoria 9", false))
        categoriesList.add(RadioCategories("Categoria 10", false))
        categoriesList.add(RadioCategories("Categoria 11", false))
        categoriesList.add(RadioCategories("Categoria 12", false))
        categoriesList.add(RadioCategories("Categoria 13", false))

        val adapter = CategoriesAdapter(this, "", categoriesList)
        categories_list.setAdapter(adapter)

        categories_list.setOnGroupExpandListener {
            // While the group is open, the header shows the translated generic title rather than
            // the selected category.
            group_name.setText(t("Categories_title"))
            rotate = if (rotate == 0) 180 else 0
            indicator.animate().rotation(rotate.toFloat()).setDuration(500).start()
        }

        categories_list.setOnGroupCollapseListener {
            val adapter = categories_list.expandableListAdapter as CategoriesAdapter
            val selectedCategory : SelectedCategory = adapter.getSelectedCategory()

            group_name.setText(selectedCategory.category)
            rotate = if (rotate == 0) 180 else 0
            indicator.animate().rotation(rotate.toFloat()).setDuration(500).start()
        }

        categories_list.setOnChildClickListener { parent, _, groupPosition, childPosition, _ ->
            val adapter = categories_list.expandableListAdapter as CategoriesAdapter
            // Marks the tapped child as selected. The collapse call below then fires the collapse
            // listener, which writes that category's name into the header.
            adapter.setNewCategory(childPosition)
            adapter.notifyDataSetChanged()

            parent.collapseGroup(groupPosition)
            // Returning false tells the list the click was not consumed.
            false
        }

        categoriesHeader.setGone(true)

        val adapterCat = categories_list.expandableListAdapter as CategoriesAdapter
        val selectedCategoryCat : SelectedCategory = adapterCat.getSelectedCategory()

        group_name.setText(selectedCategoryCat.category)

        categoriesHeader.setOnClickListener {
            // Only group 0 exists for this header. Before expanding, the height animation in
            // expand is started so the list grows smoothly.
            if (categories_list.isGroupExpanded(0)) {
                categories_list.collapseGroup(0)
            } else {
                expand(categories_list)
                categories_list.expandGroup(0)
            }
        }
    }

    /**
     * Moving the pager with smooth scrolling fires onPageSelected, which updates
     * currentRadioPosition and retunes if the radio is on. Asking for the current page does
     * nothing.
     */
    fun clickNextRadio(newPosition: Int) {
        if (newPosition != viewPager.currentItem ) {
            viewPager.setCurrentItem(newPosition, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing first stops radioOn and radioIsPlaying from reacting while the activity is
        // torn down. stopPlaying then builds a new player, which the next line releases.
        disposables.clear()
        stopPlaying()
        player.release()
    }

    //region - Player Methods

    private fun getRadioUrl(): String {
        val adapter : RadioCardFragmentPagerAdapter = viewPager.adapter as RadioCardFragmentPagerAdapter
        // The card's arguments were filled in onCreate with the serialized RadiosObject under
        // "radioDetails". The !! fails only if a fragment was added without arguments.
        val newRadio = adapter.getItem(currentRadioPosition).arguments!!
        val radioDetails : RadiosObject = newRadio.getSerializable("radioDetails") as RadiosObject
        // A missing URL becomes an empty string and is passed to the player as it is.
        return radioDetails.url ?: ""
    }

    private fun tuneRadio(radioUrl : String) {
        // Both branches prepare the new URL. When a stream is already playing, stopPlaying first
        // swaps in a fresh player, so the new source is not added to the old one.
        if (radioIsPlaying.value!!) {
            stopPlaying()
            prepareToPlayNewRadio(radioUrl)
        } else {
            prepareToPlayNewRadio(radioUrl)
        }
    }

    private fun prepareToPlayNewRadio(radioUrl: String) {
        try {
            videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(radioUrl))
            // A new listener is attached on each call to whatever player instance is current. When
            // stopPlaying replaces the player, the listeners on the old instance go with it.
            player.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    // On a playback error the error text fades in and the animation resets.
                    // radioOn and radioIsPlaying are left unchanged, so the button still shows the
                    // playing state.
                    if (error != null) {
                        Log.e("Error player: ${error.message ?: ""}")
                        tvRadioError.setText(t("Radio_stream_error"))
                        AnimationUtils.fade(true, tvRadioError, 500)
                        radio_animation.cancelAnimation()
                        radio_animation.progress = 0f
                    }
                }
            })
            player.prepare(videoSource)
            // Starts playback as soon as the source is ready. radioIsPlaying is set right away,
            // not when audio actually begins.
            player.playWhenReady = true
            radioIsPlaying.onNext(true)
            radio_animation.playAnimation()
        } catch (e: Exception) {
            Log.e("Error player: ${e.message ?: ""}")
            // Turning radioOn off after a failure makes the radioOn subscription call stopPlaying,
            // which resets the UI and the player.
            radioOn.onNext(false)
        }
    }

    private fun stopPlaying() {
        radioIsPlaying.onNext(false)
        AnimationUtils.fade(false, tvRadioError, 500)
        radio_animation.cancelAnimation()
        radio_animation.progress = 0f
        // Releasing the player frees its resources, so a new player is built at once. This keeps
        // the player field usable for the next prepare and for onDestroy.
        player.release()
        player = SimpleExoPlayer.Builder(applicationContext).build()
    }

    //endregion

    //region - Logging Methods

    // Logs subscriptions, noting when they happen on the main thread.
    private fun logSubscribe(tag: String, msg: String) = Consumer<Disposable> {
        Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }

    /**
     * Logs when the request subscription is disposed. It is used only when canLog is true.
     */
    private fun logDisposed(tag: String, msg: String) = Action {
        Log.v(tag, "$msg [Disposed]")
    }

    // Logs an error, listing every inner error of a CompositeException.
    private fun logError(tag: String, msg: String) = Consumer<Throwable> { e ->
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            for (inner in e.exceptions) {
                Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
            }
        } else {
            Log.w(tag, "$msg: error: $e", e)
        }
    }

    /**
     * Logs normal completion of a subject stream.
     */
    private fun logCompleted(tag: String, msg: String) = Action {
        Log.d(tag, "$msg: completed")
    }

    //endregion

    //region - UIElements Methods

    private fun dpToPixels(dp: Int, context: Context): Float {
        // Multiplies by the screen density. For example, 2 dp at a density of 2.75 gives 5.5 px.
        return dp * context.resources.displayMetrics.density
    }

    private fun expand(v: View) {

        val parent: View = v.parent as View
        // Measures the view at the parent's exact width with an unbounded height, so
        // measuredHeight is the full height its content needs.
        val matchParentMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val wrapContentMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight: Int = v.measuredHeight

        // Starts from 1 px and makes the view visible, so the animation grows it from almost
        // nothing to the measured height.
        v.getLayoutParams().height = 1
        v.setVisibility(View.VISIBLE)
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                v.getLayoutParams().height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // Runs for one millisecond per dp of height. For example, 600 px at a density of 3.0 gives
        // 200 ms.
        a.setDuration((targetHeight / v.getContext().getResources()
            .getDisplayMetrics().density).toLong())
        v.startAnimation(a)
    }

    @Suppress("unused")
    private fun collapse(v: View) {
        // Shrinks the view from its measured height to zero in proportion to the animation's
        // progress. At the end it is hidden with GONE instead of being set to 0 px. The duration
        // follows the same one-millisecond-per-dp rule as expand.
        val initialHeight: Int = v.getMeasuredHeight()
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.setVisibility(View.GONE)
                } else {
                    v.getLayoutParams().height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.setDuration((initialHeight / v.getContext().getResources()
            .getDisplayMetrics().density).toLong())
        v.startAnimation(a)
    }

    /**
     * UI Setups
     */

    private fun setupTopBar() {
        val navBar = nav_bar
        navBar.setLeftButton(StandardButtons().backButton)
        // When the right button is not visible, space is reserved on the right so the title stays
        // balanced against the back button.
        if (!navBar.rightButton.isVisible()){
            navBar.setSpaceOnRight()
        }

        nav_bar.setTitle(t("Radio_title"))
        nav_bar.setElevation(true)
    }

    private fun setLoadingRadios(isLoading: Boolean) {
        // Acts only when the state actually changes, which avoids restarting the fades. When it
        // does change, the loading view and the radio layout always fade in opposite directions
        // over 500 ms.
        if (this.loadingRadios != isLoading) {
            this.loadingRadios = isLoading
            if (isLoading) {
                AnimationUtils.fade(true, loading_radios, 500)
                AnimationUtils.fade(false, radioLayout, 500)
            } else {
                AnimationUtils.fade(false, loading_radios, 500)
                AnimationUtils.fade(true, radioLayout, 500)
            }
        }
    }


    //endregion
}
