/*
 * Shows the door lock setup dialog and redraws it for each SetupUiState the view model emits.
 * onViewCreated styles the fixed header and hides the PIN views. It then passes the skip-intro
 * flag to the view model and subscribes to uiState on the main thread. show fills the title and
 * status text, then sets the animation and both buttons for the state. Button taps call back into
 * the view model, open the door screen through DoorLockManager, or finish the hosting activity.
 * The subscription is held in disposables, which are bound to the fragment's lifecycle.
 */
package com.zalletra.doorlock.integration

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.AutoDisposable
import com.renleren.common.utils.Log
import com.renleren.common.utils.setVisibleText
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.doorlockassaabloy.integration.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * The door lock setup dialog: an intro asking the guest to enable the room key, the setup running,
 * then success (with the way on to opening the door) or an error with a retry. The steps come from
 * [SetupDoorLockFragmentViewModel.uiState].
 */
class SetupDoorLockFragment : Fragment(), KoinComponent {
    companion object {
        internal val TAG = SetupDoorLockFragment::class.java.simpleName
    }

    private val doorLockManager: DoorLockManager by inject()

    private val disposables = AutoDisposable().apply { bindTo(lifecycle) }

    /**
     * The lazy delegate delays the lookup until first use in onViewCreated, when the fragment is
     * attached. The view model is scoped to this fragment.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(SetupDoorLockFragmentViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.setup_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.header_icon).setImageResource(R.drawable.icon_get_room_key)
        view.findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        view.findViewById<TextView>(R.id.title_tv).typeface = ResourcesCompat.getFont(view.context, R.font.opensansbold)
        // No state of the dialog shows the PIN views; show never makes them visible again.
        view.findViewById<LinearLayout>(R.id.room_pin_container).setGone(true)
        view.findViewById<AppCompatTextView>(R.id.insert_pin_text).setGone(true)

        // skipIntro must reach the view model before its state is first read.
        viewModel.setup(arguments?.getBoolean(SetupDoorLockActivity.kSkipIntro, false) ?: false)

        // The states are observed on the main thread because show changes views.
        disposables.add(viewModel.uiState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(view, it) }, { Log.e(TAG, "uiState: error", it) }))
    }

    private fun show(view: View, state: SetupUiState) {
        view.findViewById<TextView>(R.id.title_tv).setVisibleText(state.title)
        view.findViewById<AppCompatTextView>(R.id.status_tv).setVisibleText(state.status)
        val image = view.findViewById<LottieAnimationView>(R.id.image_view)
        val cancel = view.findViewById<Button>(R.id.cancel_btn)
        val positive = view.findViewById<Button>(R.id.positive_btn)

        // Each branch sets the image, the cancel button and the positive button, so nothing from
        // the previous state is left showing.
        when (state) {
            SetupUiState.CheckedInIntro, SetupUiState.NoCheckInIntro -> {
                OpenDoorAnalytics.setupIntro()
                image.showAnimation(null)
                showCancel(cancel)
                // Both intro states share this screen; they differ only in the title and status
                // text that the state carries.
                show(positive, t("enable")) { viewModel.setup() }
            }
            SetupUiState.SettingUp -> {
                OpenDoorAnalytics.setupConfiguring()
                image.showAnimation(animScan)
                cancel.setGone(true)
                // No button is shown while setup runs, so the guest cannot cancel it or start a
                // second run partway through.
                positive.setGone(true)
            }
            SetupUiState.Success -> {
                OpenDoorAnalytics.setupSuccessful()
                image.showAnimation(animOpen)
                cancel.setGone(true)
                show(positive, t("open_door")) {
                    // When openDoorIntent returns null, nothing is started, but the activity still
                    // finishes.
                    doorLockManager.openDoorIntent(it.context)?.let { intent -> startActivity(intent) }
                    activity?.finish()
                }
            }
            is SetupUiState.Error -> {
                OpenDoorAnalytics.setupFailed()
                image.showAnimation(animError)
                showCancel(cancel)
                show(positive, t("retry")) {
                    OpenDoorAnalytics.setupRetry()
                    // Retry makes the same view-model call as the intro's enable button.
                    viewModel.setup()
                }
            }
        }
    }

    private fun LottieAnimationView.showAnimation(anim: Int?) {
        // A null animation hides the view instead of clearing it.
        if (anim == null) {
            setGone(true)
        } else {
            setAnimation(anim)
            // The animation loops until another state replaces it or hides the view.
            repeatCount = android.animation.ValueAnimator.INFINITE
            playAnimation()
            // The view is made visible again here because an intro state may have hidden it.
            visibility = View.VISIBLE
        }
    }

    private fun show(button: Button, title: String, onClick: (View) -> Unit) {
        // The buttons are reused across states, so each one is enabled and shown again, and
        // setOnClickListener replaces the previous action.
        button.isEnabled = true
        button.visibility = View.VISIBLE
        button.text = title
        button.setOnClickListener { onClick(it) }
    }

    private fun showCancel(button: Button) {
        show(button, t("Label_wdaa_cancel")) {
            OpenDoorAnalytics.setupCancel()
            // Cancel closes the whole hosting activity, not only this fragment.
            activity?.finish()
        }
    }
}
