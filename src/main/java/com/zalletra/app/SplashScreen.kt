/*
 * Shows a themed loading screen while a `SplashSync` started in `onStart` runs, unless
 * `GuestHelper` says the sync can be skipped; in that case it goes straight to the home screen.
 * The look is a `UIState` taken from the first source that yields one: group registry,
 * configuration, a splash image file, then the bundled logo. `updateUI` applies only what differs
 * from the current state. Values pushed to `syncPercentage` are animated one after another on the
 * progress bar, and a loop of tinted category icons fades in and out. Public methods let holders
 * of the activity restyle it, report task errors or move on to the next screen.
 */
package com.zalletra.app

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import bolts.Task

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.renleren.common.CFActivity
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.AnimationUtils
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageLoadingErrorLogger
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimpleAnimatorListener
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UIL
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.BuildConfig
import com.zalletra.Pin
import com.zalletra.R
import com.zalletra.changelocation.ChooseGroupMemberActivity
import com.zalletra.common.Registry
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import com.zalletra.newGroupMembers.NewChooseGroupMemberActivity
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityType
import com.zalletra.util.NetworkUtils
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import org.koin.standalone.KoinComponent

import pt.beware.common.Localization

class SplashScreen : CFActivity(), KoinComponent {

    /**
     * Each composer describes one fade step and each `YoYoString` is the running animation it
     * returned. Cancelling either step nulls both composers, which ends the icon loop.
     * `cancelAnimations` stops the two handles.
     */
    private var fadeIn: YoYo.AnimationComposer? = null
    private var fadeInString: YoYo.YoYoString? = null
    private var fadeOut: YoYo.AnimationComposer? = null
    private var fadeOutString: YoYo.YoYoString? = null

    /**
     * Shuffled once on first use. Every fade-in takes the next icon, and the loop stops once the
     * iterator is exhausted. So each of the 41 icons is shown at most once per screen instance.
     */
    private val drawablesIterator by lazy {
        drawablesList.shuffled().listIterator()
    }

    /**
     * The tag is part of data-class equality and no real state uses "init". The first `updateUI`
     * call therefore always applies, and its colours replace the zero defaults.
     */
    private var currentState = UIState(tag = "init")

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate / instance ${Integer.toHexString(System.identityHashCode(this))}")
        super.onCreate(savedInstanceState)

        // Close keyboard if open
        currentFocus?.let {
            // For an EditText, the parent is first made focusable in touch mode so the parent can
            // take the focus the field gives up. The keyboard is hidden in both branches.
            if (it is EditText) {
                (it.parent as? ViewGroup)?.isFocusableInTouchMode = true;
                it.clearFocus()
                (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            } else {
                (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            }
        }

        // Check if we can skip this
        if (skipSyncIfPossible()) return finish()

        GuestHelper.get().onLoading()

        this.setContentView(R.layout.splash_screen_v2)
        (findViewById<View>(R.id.progress) as ProgressBar).max = 100

        // `concatMap` turns each percentage into an animation and waits for it to finish before
        // starting the next. The `BehaviorSubject` first replays its latest value (0.0 by
        // default). For example, 0.0, 0.4, 1.0 animates the bar to 0, then 40, then 100, in order.
        syncPercentage.concatMap { aDouble ->
            Observable.create<Any> { emitter ->
                val progressBar = findViewById<ProgressBar>(R.id.progress)
                // Animates from the bar's current value to the fraction times 100, truncated. For
                // example, 0.375 gives 37.
                val anim = ObjectAnimator.ofInt(progressBar.progress, (aDouble * 100).toInt())
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // The inner observable completes only here and never emits items. If the
                        // animator is cancelled it never completes, and later percentages stay
                        // queued behind it.
                        emitter.onComplete()
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                })
                anim.addUpdateListener { progressBar.progress = it.animatedValue as Int }
                anim.start()
            }.subscribeOn(AndroidSchedulers.mainThread())
        }
            .run {
                // The subscribe-time log hook is attached only when `canLog` allows it; otherwise
                // the stream passes through unchanged.
                if (canLog) {
                    doOnSubscribe { Log.v(TAG, "Progress [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
                } else {
                    this
                }
            }
            .subscribe(
                Functions.emptyConsumer<Any>(),
                Consumer<Throwable> { throwable ->
                    if (throwable is CompositeException) {
                        Log.w(TAG, "Progress: error: " + throwable.message)
                        for (innerThrowable in throwable.exceptions) {
                            Log.w(TAG, "  \\--> Progress: error " + innerThrowable.message, innerThrowable)
                        }
                    } else {
                        Log.w(TAG, "Progress: error: " + throwable, throwable)
                    }
                },
                Action { Log.d(TAG, "Progress: completed") }
            )

        val label = findViewById<TextView>(R.id.loading_label)
        label.text = Localization.tf("Label_wdaa_loading", "Loading...")

        // The first state is applied without animation, so the synchronous image paths, and their
        // visibility checks, are taken here.
        updateUI(false, getInitialUiState())
        fadeInOut()
    }

    override fun onStart() {
        super.onStart()
        Log.r(TAG, "onStart")

        // Runs after `onCreate`, so the views that `updateUI` and the dialogs use exist. The first
        // access builds `splashSync` from the intent flags.
        splashSync.startSync()
    }


    override fun onResume() {
        super.onResume()
        StatisticConstants.analytics.screen(this, "SPLASH_SCREEN")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent / instance ${Integer.toHexString(System.identityHashCode(this))}")
    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            Log.r(TAG, "isFinishing")
            Log.i(TAG, "finishing / instance ${Integer.toHexString(System.identityHashCode(this))}")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * @return true if the sync was skipped and the home screen was opened, false otherwise.
     */
    private fun skipSyncIfPossible(): Boolean {
        // When true, `openHomeScreen` has already called `finish()`, and the caller must stop
        // setting up the screen.
        if (GuestHelper.get().canSkipSync()) {
            Log.i(TAG, "We have data, open home screen")
            openHomeScreen()
            return true
        }
        return false
    }

    /**
     * Fallback chain in which the first non-null state wins. The bundled logo never returns null,
     * so the result is always set. For example: with no group entity id and no valid
     * configuration, but a splash file present, the result is the "SplashFile" state.
     */
    private fun getInitialUiState(): UIState {
        // Groupmember specific
        var uiState = getStateFromRegistryGroup()
        if (uiState == null) {
            // Multimedia, logo and colors
            uiState = getStateFromConfiguration()
            if (uiState == null) {
                // The splashscreen_image.png file, hardcoded colors
                uiState = getStateFromSplashScreenFile()
                if (uiState == null) {
                    // ZalleTra logo and colors
                    uiState = getStateFromZalleTra()
                }
            }
        }
        return uiState
    }


    /**
     * Does nothing when no configuration is loaded. Unlike `getStateFromConfiguration`, the state
     * is not checked with `isValid` before it is applied with animation.
     */
    fun updateUiFromConfigurationAnimated() {
        val configuration = ConfigurationManager.getConfiguration() ?: return
        updateUI(true, configuration.makeState())
    }

    /**
     * For a group-member entity, a valid registry state takes priority. Otherwise an image or logo
     * state is built with the theme's nav-bar colours.
     */
    private fun Configuration.makeState(): UIState {
        // Groupmember specific
        val groupMemberState =
                if (entityType === EntityType.GROUP_MEMBER) getStateFromRegistryGroup() else null

        return groupMemberState ?: UIState.imageOrLogo(
                imageUrl = multimediaBackground, logoUrl = logoBC,
                foreground = BaseApp.theme().navBarTextColor,
                background = BaseApp.theme().navBarBackgroundColor,
                tag = "Config")
    }

    private fun getStateFromSplashScreenFile(): UIState? {
        // Null when `UIL.getUri` yields no URI for the file, which passes the choice on to the
        // bundled logo.
        return UIL.getUri("splashscreen_image.png")?.let { UIState.image(it, defaultForeground, defaultBackground, "SplashFile") }
    }

    private fun getStateFromZalleTra(): UIState {
        return UIState.logo(R.drawable.logo_zalletra, defaultForeground, defaultBackground, "ZalleTra")
    }

    /**
     * Lazy because the activity context can only resolve colours after construction. The value is
     * resolved once and reused by every fallback state.
     */
    private val defaultForeground by lazy {
        ContextCompat.getColor(this, R.color.splash_main_color)
    }

    private val defaultBackground by lazy {
        ContextCompat.getColor(this, R.color.splash_background_color)
    }

    private fun getStateFromConfiguration(): UIState? {
        // Rejects configurations with no image or logo, or with a zero colour, so the splash file
        // or bundled logo is used instead.
        return ConfigurationManager.getConfiguration()
            ?.run { makeState().takeIf { it.isValid() } }
    }


    private fun getStateFromRegistryGroup(): UIState? {
        // Without an original entity id there is no group context and no registry state. Missing
        // group colours fall back to the splash defaults, so validity then depends on an image or
        // logo URL.
        Registry.originalEntityId ?: return null
        return UIState.imageOrLogo(
                foreground = Registry.groupForegroundColor ?: defaultForeground,
                background = Registry.groupBackgroundColor ?: defaultBackground,
                imageUrl = Registry.groupMultimedia,
                logoUrl = Registry.groupLogo,
                tag = "GroupRegistry"
        ).takeIf { it.isValid() }
    }

    /**
     * Each part (background, label colour, image, bundled logo) is reapplied only when it differs
     * from `currentState`. Equal states, tag included, are ignored entirely.
     */
    @Synchronized
    private fun updateUI(animated: Boolean, newState: UIState) {
        if (currentState == newState) return
        Log.i(TAG, "NEW STATE: $newState [${if (animated) "animated" else "instant"}]")

        if (newState.background != currentState.background) {
            updateBackgroundColor(animated, newState.background)
        }

        if (newState.foreground != currentState.foreground) {
            findViewById<TextView>(R.id.loading_label).setTextColor(newState.foreground)
        }

        // A null URL leaves whatever image is already shown. `isLogo` decides whether the small
        // logo view or the large photo view receives the image.
        if (newState.url != currentState.url && newState.url != null) {
            if (newState.isLogo) {
                setLogo(newState, animated)
            } else {
                setPhoto(newState, animated)
            }
        }

        // A res of 0 means there is no bundled drawable.
        if (newState.res != currentState.res && newState.res != 0) {
            setLogo(newState.res, animated)
        }

        currentState = newState

        // Loading tint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The track uses the foreground colour at alpha 100 of 255, and the filled part uses
            // it fully opaque. For example, foreground 0xFF2196F3 gives a track of 0x642196F3.
            val fgBackgroundColor = ColorUtils.setAlphaComponent(newState.foreground, 100)

            (findViewById<ProgressBar>(R.id.progress)).progressBackgroundTintList = ColorStateList
                    .valueOf(fgBackgroundColor)
            (findViewById<ProgressBar>(R.id.progress)).progressTintList = ColorStateList
                    .valueOf(newState.foreground)
        }
    }

    private fun setLogo(newState: UIState, animated: Boolean) {
        // Network URLs always take the asynchronous load path, even for an instant update. Only
        // local URIs are read synchronously.
        if (animated || URLUtil.isNetworkUrl(newState.uri)) {
            setLogoAnimated(newState.uri!!)
        } else {
            setLogoSync(newState.uri!!)
        }
    }

    private fun setLogo(res: Int, animated: Boolean) {
        if (animated) {
            setLogoAnimated(ContextCompat.getDrawable(this, res) ?: error("Failed to get drawable!"))
        } else {
            // The instant path expects neither image view to be visible yet, as on the first
            // update. Otherwise `check` throws `IllegalStateException`.
            check(findViewById<ImageView>(R.id.image_large).visibility != View.VISIBLE && findViewById<ImageView>(R.id.image_logo).visibility != View.VISIBLE)
            findViewById<ImageView>(R.id.image_logo).setImageResource(res)
            findViewById<ImageView>(R.id.image_logo).visibility = View.VISIBLE
        }
    }

    private fun setLogoSync(uri: String) {
        check(findViewById<ImageView>(R.id.image_large).visibility != View.VISIBLE && findViewById<ImageView>(R.id.image_logo).visibility != View.VISIBLE)
        (findViewById<ImageView>(R.id.image_logo)).setImageBitmap(UIL.getImage(uri, 0, 0))
        (findViewById<ImageView>(R.id.image_logo)).visibility = View.VISIBLE
    }

    private fun setLogoAnimated(uri: String) {
        // A failed load is only logged, and the previous image stays. On success the bitmap goes
        // through `swapViews` so the switch is animated.
        UIL.load(uri, (findViewById<ImageView>(R.id.image_logo)), object : SimpleImageLoadingListener() {
            override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
                ImageLoadingErrorLogger.log(this@SplashScreen.TAG, imageUri, failReason)
            }

            override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                setLogoAnimated(BitmapDrawable(resources, loadedImage))
            }
        })
    }

    private fun setLogoAnimated(image: Drawable) {
        val imageLarge = (findViewById<ImageView>(R.id.image_large))
        val imageLogo = (findViewById<ImageView>(R.id.image_logo))
        // The logo view is the target, and the large photo view is hidden if it was showing.
        swapViews(image, imageLarge, imageLogo)
    }

    private fun setPhoto(newState: UIState, animated: Boolean) {
        if (animated || URLUtil.isNetworkUrl(newState.uri)) {
            setPhotoAnimated(newState.uri!!)
        } else {
            setPhotoSync(newState.uri!!)
        }
    }

    private fun setPhotoSync(uri: String) {
        check(findViewById<ImageView>(R.id.image_large).visibility != View.VISIBLE && findViewById<ImageView>(R.id.image_logo).visibility != View.VISIBLE)
        (findViewById<ImageView>(R.id.image_large)).setImageBitmap(UIL.getImage(uri, 0, 0))
        (findViewById<ImageView>(R.id.image_large)).visibility = View.VISIBLE
    }

    private fun setPhotoAnimated(uri: String) {
        // There is no target view; the result is handed to `swapViews` with the large view as
        // target.
        UIL.load(uri, -1, -1, object : SimpleImageLoadingListener() {
            override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
                ImageLoadingErrorLogger.log(this@SplashScreen.TAG, imageUri, failReason)
            }

            override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap) {
                setPhotoAnimated(BitmapDrawable(resources, loadedImage))
            }
        })
    }

    private fun setPhotoAnimated(image: Drawable) {
        val imageLogo = (findViewById<ImageView>(R.id.image_logo))
        val imageLarge = (findViewById<ImageView>(R.id.image_large))

        // The mirror of `setLogoAnimated`: the large view becomes visible and the logo view fades
        // out.
        swapViews(image, imageLogo, imageLarge)
    }

    private fun swapViews(image: Drawable, otherView: ImageView, thisView: ImageView) {
        // There are three cases. If the other view is showing, this view gets the image and the
        // two cross-fade. If this view is already showing, the image is cross-faded in place. If
        // neither is showing, this view gets the image and fades in.
        if (otherView.visibility == View.VISIBLE) {
            thisView.setImageDrawable(image)
            fade(false, otherView)
            fade(true, thisView)
        } else if (thisView.visibility == View.VISIBLE) {
            AnimationUtils.setImageDrawableWithXFade(thisView, image, TRANSITION_TIME)
        } else {
            thisView.setImageDrawable(image)
            fade(true, thisView)
        }
    }

    private fun fade(fadeIn: Boolean, view: View) {
        // The alpha is reset only for a view that is not yet visible, so a view already on screen
        // does not flash transparent before fading.
        if (view.visibility != View.VISIBLE && fadeIn) {
            view.alpha = 0f
        }
        AnimationUtils.fade(fadeIn, view, TRANSITION_TIME)
    }

    /**
     * The dialog is not cancelable, so the user must choose. OK opens the home screen in offline
     * mode when offline data exists, and otherwise closes the app's splash. "New Pin" appears only
     * when the build allows customer setting.
     */
    private fun showEntityError(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setNeutralButton(Localization.tf("ok", "OK")) { _, _ ->
            if (SplashSync.hasOfflineDataToOpenHomeScreen()) {
                openHomeScreen(true)
            } else {
                finish()
            }
        }
        if (BuildConfig.allowCustomerSet) {
            builder.setPositiveButton(Localization.tf("Label_wdaa_settings_insertnewpin", "New Pin")) { dialog, which -> Pin.showPinDialog(this) }
        }
        // The dialog is not shown while the activity is finishing, because its window is being
        // torn down.
        if (!isFinishing) {
            builder.show()
        }
    }

    @Synchronized
    private fun updateBackgroundColor(animated: Boolean, newColor: Int) {
        // Posted to the root view, so the change runs on the UI thread after any pending layout,
        // whichever thread called this.
        findViewById<LinearLayout>(R.id.root).post {
            val drawable = ColorDrawable(newColor)
            if (animated) {
                AnimationUtils.setBackgroundDrawableWithXFade(findViewById<LinearLayout>(R.id.root), drawable, TRANSITION_TIME)
            } else {
                findViewById<LinearLayout>(R.id.root).background = drawable
            }
        }
    }

    /**
     * Shaped as a bolts continuation result. It returns null for a task without an error. On error
     * it logs, shows an alert, then rethrows so the task chain stays faulted. If building the
     * alert itself throws, a generic dialog is shown instead.
     */
    fun handleTaskError(task: Task<*>): Void? {
        return task.error?.let { error ->
            TaskUtils.logAggregateException(error)
            try {
                displayAlertForException(error)
            } catch (ex: Exception) {
                Log.w(TAG, ex)
                showEntityError("Ups! There's a problem… please try again later :(")
            }
            throw error
        }
    }

    private fun displayAlertForException(ex: Exception) {
        // Classification steps: no connection or no response leads to the service-unavailable
        // dialog. A status of 500 or above shows the "unknown error" text. A status of 400–499, or
        // any `NetworkError`, shows the "not available" text. Anything else falls through to the
        // generic message. For example, 503 gives "unknown error" and 404 gives "not available".
        if (ex is VolleyError) {
            Log.w(TAG, "Error syncing routes: $ex")
            // No internet
            if (ex is NoConnectionError || ex.networkResponse == null) {
                NetworkUtils.buildServiceNotAvailable(this).run {
                    // The dialog's own context is checked, so it is not shown over a finishing
                    // activity. A non-activity context always shows it.
                    val activity = context as? Activity
                    if (activity == null || !activity.isFinishing) {
                        show()
                    }
                    return
                }
            }

            // Not null here, because a missing response returned earlier.
            val statusCode = ex.networkResponse.statusCode
            Log.d(TAG, "Status code: $statusCode")
            when {
                statusCode >= 500 -> {
                    showEntityError("There was an unknown error. Sorry.")
                    return
                }
                statusCode >= 400 || ex is NetworkError -> {
                    Log.d(TAG, "Internal server error")
                    showEntityError("ZalleTra is not available, we apologise please try again later")
                    return
                }
                else -> {
                }
            }
        }

        Log.w(TAG, "Sync Error: ", ex)
        showEntityError("There was an unknown error. Sorry.")
    }

    fun openChooseGroupMemberB2B() {
        Log.d(TAG, "CHOOSE LOCATION")

        // The guard stops a second navigation when another path has already finished this
        // activity.
        if (isFinishing) return

        // `Registry.groupUsesNewLayout` picks which chooser screen opens. The "NO_BACK" extra is
        // passed along with it.
        val intent = Intent(this, if (Registry.groupUsesNewLayout) NewChooseGroupMemberActivity::class.java else ChooseGroupMemberActivity::class.java)
        intent.putExtra("NO_BACK", true)
        startActivity(intent)
        cancelAnimations()
        finish()
    }

    fun openHomeScreen(offline: Boolean = false) {
        Log.d(TAG, "Open home screen")

        // Returns early if the activity is already finishing, so the home screen is not started
        // twice.
        if (isFinishing) return

        cancelAnimations()

        val mainIntent = Intent(this, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the existing task, so back cannot return to
        // this splash or to earlier screens.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Forwards the "txt", `OPEN` and `REQUEST_ID` extras from the launching intent only when
        // they are present, so the home screen can act on them.
        val extraText: String? = intent.getStringExtra("txt")
        if (extraText != null) mainIntent.putExtra("txt", extraText)
        val extraOpen: String? = intent.getStringExtra(OPEN)
        if (extraOpen != null) mainIntent.putExtra(OPEN, extraOpen)
        if (intent.hasExtra(REQUEST_ID)) mainIntent.putExtra(REQUEST_ID, intent.getLongExtra(REQUEST_ID, -1))
        if (offline) mainIntent.putExtra("offline", true)
        // Set when this splash was started with "delete_data".
        if (shouldDeleteData) mainIntent.putExtra("loadFromNewPin", true)
        startActivity(mainIntent)

        finish()
    }

    /// Animations

    private fun fadeInOut() {
        // Icon loop: fade-in ends, then fade-out plays if icons remain. Fade-out's end plays
        // fade-in again, whose start loads the next icon. Each step lasts `ANIM_DURATION`, so one
        // icon cycle takes 2900 ms.
        fadeIn = YoYo.with(Techniques.FadeIn)
        fadeOut = YoYo.with(Techniques.FadeOut).withListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animator: Animator) {
                // Listeners are removed from the finished animator so they do not fire again for
                // it.
                animator.removeAllListeners()
                animator.removeListener(this)

                // A null `fadeIn` means a cancel happened, and the loop ends here.
                if (fadeIn != null) {
                    fadeInString = fadeIn!!.playOn(findViewById<ImageView>(R.id.loading_icon))
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                Log.d(TAG, "Cancelling animation fadeOu")
                animator.removeAllListeners()
                animator.removeListener(this)
                fadeOut = null
                fadeIn = null
            }
        }).duration(ANIM_DURATION.toLong())

        fadeIn!!.withListener(object : SimpleAnimatorListener() {
            override fun onAnimationStart(animator: Animator) {
                (findViewById<ImageView>(R.id.loading_icon)).alpha = 0f
                // `next()` cannot run past the end: the first call has 41 icons available, and
                // later calls follow only a `hasNext` check. Each icon is tinted with the current
                // foreground, so it matches state changes made mid-loop.
                val drawable = ContextCompat.getDrawable(this@SplashScreen, drawablesIterator.next())
                        ?: error("Failed to get drawable!")
                drawable.setColorFilter(currentState.foreground, PorterDuff.Mode.SRC_ATOP)
                (findViewById<ImageView>(R.id.loading_icon)).setImageDrawable(drawable)
            }

            override fun onAnimationEnd(animator: Animator) {
                animator.removeListener(this)
                animator.removeAllListeners()

                if (drawablesIterator.hasNext() && fadeOut != null) {
                    fadeOutString = fadeOut!!.playOn(findViewById<ImageView>(R.id.loading_icon))
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                Log.d(TAG, "Cancelling animation fadeIn")
                animator.removeAllListeners()
                animator.removeListener(this)
                fadeOut = null
                fadeIn = null
            }
        }).duration(ANIM_DURATION.toLong())
        // Starts the first fade-in, which sets off the loop.
        fadeInString = fadeIn!!.playOn(findViewById<ImageView>(R.id.loading_icon))
    }

    private fun cancelAnimations() {
        Log.d(TAG, "Cancel animations")
        // Stopping a running step fires its cancel listener, which nulls both composers so no
        // further step is scheduled.
        if (fadeInString != null) fadeInString!!.stop(false)
        if (fadeOutString != null) fadeOutString!!.stop(false)
    }

    /**
     * A URL plus `isLogo` selects the view that shows a loaded image, and `res` names a bundled
     * drawable. A colour of 0 counts as missing for `isValid`.
     */
    private data class UIState(
            val url: String? = null,
            val res: Int = 0,
            val isLogo: Boolean = false,
            val foreground: Int = 0,
            val background: Int = 0,
            val tag: String) {

        /**
         * Declared in the body, so it takes no part in `equals`, `hashCode` or `toString`. It is
         * resolved from `url` only on first access.
         */
        val uri: String? by lazy {
            url?.let { UIL.getUri(url) }
        }

        internal fun isValid(): Boolean {
            // A state needs an image (a URL or a non-zero res) and non-zero colours. For example,
            // a state with url null and res 0 is invalid. A fully transparent black (0) colour is
            // also rejected.
            return (url != null || res != 0) && background != 0 && foreground != 0
        }

        override fun toString(): String {
            val fg = Integer.toHexString(foreground)
            val bg = Integer.toHexString(background)
            return "UIState(tag=$tag, url=$url, res=$res, logo=${isLogo}, fg=#$fg, bg=#$bg)"
        }

        companion object {

            fun imageOrLogo(imageUrl: String?, logoUrl: String?, foreground: Int, background: Int, tag: String): UIState {
                // A blank image URL is treated as absent. For example, "  " trims to empty and
                // falls back to the logo, which may itself be null. A non-blank URL is stored
                // trimmed.
                return (imageUrl?.trim()?.takeIf { it.isNotEmpty() }?.run {
                    image(this, foreground, background, tag)
                } ?: logo(logoUrl, foreground, background, tag))
            }

            fun image(image: String, foreground: Int, background: Int, tag: String): UIState {
                return UIState(url = image, foreground = foreground, background = background, tag = tag)
            }

            fun logo(url: String?, foreground: Int, background: Int, tag: String): UIState {
                return UIState(url = url, foreground = foreground, background = background, tag = tag, isLogo = true)
            }

            fun logo(logoRes: Int, foreground: Int, background: Int, tag: String): UIState {
                return UIState(res = logoRes, foreground = foreground, background = background, tag = tag, isLogo = true)
            }
        }

    }

    companion object {

        /**
         * Intent extra keys. `OPEN` and `REQUEST_ID` are read from the launching intent and
         * forwarded to the home screen.
         */
        const val OPEN = "open"
        const val CHAT = "chat"
        const val REQUEST = "request"
        const val REQUEST_ID = "requestid"

        private val drawablesList = listOf(
                R.drawable.cat_activities,
                R.drawable.cat_aeroporto,
                R.drawable.cat_apartments,
                R.drawable.cat_aquarios,
                R.drawable.cat_arquitectural,
                R.drawable.cat_artgallery,
                R.drawable.cat_bars,
                R.drawable.cat_bedroom,
                R.drawable.cat_bombeiros,
                R.drawable.cat_bus,
                R.drawable.cat_cafes,
                R.drawable.cat_carnaval,
                R.drawable.cat_clubs,
                R.drawable.cat_diversao,
                R.drawable.cat_elevators,
                R.drawable.cat_espetaculos,
                R.drawable.cat_farmacia,
                R.drawable.cat_gas,
                R.drawable.cat_genericos,
                R.drawable.cat_golf,
                R.drawable.cat_historical_location,
                R.drawable.cat_hospital,
                R.drawable.cat_igreja,
                R.drawable.cat_info_turismo,
                R.drawable.cat_jardins,
                R.drawable.cat_lodging,
                R.drawable.cat_meals,
                R.drawable.cat_mercados,
                R.drawable.cat_metro,
                R.drawable.cat_miradouros,
                R.drawable.cat_museu,
                R.drawable.cat_passeios,
                R.drawable.cat_policia_list,
                R.drawable.cat_praca,
                R.drawable.cat_social_assistance,
                R.drawable.cat_streetart,
                R.drawable.cat_super,
                R.drawable.cat_taxi_branco,
                R.drawable.cat_teatros,
                R.drawable.cat_universidade,
                R.drawable.cat_waterfall)

        /**
         * Milliseconds per fade step, for both fade-in and fade-out.
         */
        private const val ANIM_DURATION = 1450
        const val TRANSITION_TIME = 500 // ms
    }

    /**
     * Fractions from 0 to 1, which `onCreate` maps onto the bar's 0–100 range. It exists from
     * construction, so values pushed before the subscription are replayed as the latest value
     * only.
     */
    val syncPercentage = BehaviorSubject.createDefault(0.0)

    // <editor-fold desc="Sync">

    private val downloadAll: Boolean by lazy {
        // Intent extras are read lazily on first access, which happens in `onStart` when
        // `splashSync` is built.
        intent.getBooleanExtra("download_all", false)
    }

    private val shouldDeleteData: Boolean by lazy {
        // Also decides whether the home intent carries "loadFromNewPin".
        intent.getBooleanExtra("delete_data", false)
    }

    private val isSimpleSync: Boolean by lazy {
        intent.getBooleanExtra("simple", false)
    }

    private val splashSync: SplashSync by lazy {
        // Built on first access with this activity and the three intent flags.
        SplashSync(this, shouldDeleteData, downloadAll, isSimpleSync)
    }

    // </editor-fold desc="Sync">
}
