/*
 * Decides whether a request may be shown, then opens it either as a web page or as a native
 * request form, and can close the screen when a required WiFi network is not reached. onCreate
 * waits for the first loaded entity configuration and, when login is required, for the check-in
 * state. It then either hands the current intent to the check-in dialog activity or calls setupUI,
 * which reads the form builder from the intent extras and picks the branch. The pre-UI check, the
 * URL check and the WiFi check subscriptions are collected in one CompositeDisposable that is
 * cleared in onDestroy. The same activity also turns QR scan results and camera permission results
 * into messages on shared subjects.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.AudioAttributes
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.webkit.URLUtil
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.renleren.common.CFActivity
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.confirmationToSingle
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.zalletra.QrScanVariables
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.content.AffiliateLinks
import com.zalletra.deeplink.DeeplinkHelper
import com.zalletra.guest.GuestHelper
import com.zalletra.guestassistant.deeplink.ApiDeeplink
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest
import com.zalletra.services.RequestType
import com.zalletra.showLogAndTrace
import com.zalletra.cameraPermissionRequestObservable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import pt.beware.common.Localization
import java.util.concurrent.TimeoutException

class RequestFormActivity: CFActivity() {

  /**
   * Looked up and configured on first use. That first use comes through setTitle, which setupUI
   * calls only after setContentView, so the navbar view must exist in simple_navbar_fragment.
   */
  private val navBar by lazy {
    findViewById<NavBar>(R.id.navbar).also {
      it.noButtons()
      it.setBackButton()
      it.setSpaceOnRight()
      it.titleView.gravity = Gravity.CENTER
    }
  }

  private val checkinManager: CheckinNoniusRepositoryInterface by inject()

  /**
   * Holds the pre-UI check, the request URL check and the WiFi test, so clearing it in onDestroy
   * stops their callbacks from reaching a destroyed activity.
   */
  private val disposables = CompositeDisposable()

  /**
   * Set by startAnimation and read by stopAnimation; if stopAnimation runs first, the holder is
   * null and its ?. calls do nothing.
   */
  private var progressBarHolder: FrameLayout? = null
  private var inAnimation: AlphaAnimation? = null
  private var outAnimation: AlphaAnimation? = null

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Only the first Loaded status counts and earlier statuses are skipped. Check-in is skipped
    // for GP builds, or when the additional configs lack the "requests_require_login" key; only
    // the key's presence matters, not its value.
    EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
        .firstOrError().flatMap { loadedStatus ->
          if (AppObservables.build.isGP || !loadedStatus.settings.additionalConfigs.containsKey("requests_require_login")) {
            Single.just(true to loadedStatus)
          } else {
            val duration = CFDuration(1, 13)
            // A timeout or any other error here gets logged by the subscriber below, which closes
            // the screen without calling setupUI.
            checkinManager.state.firstOrError()
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                // Names the source in the timeout message
                .onErrorResumeNext { t: Throwable ->
                  Single.error<CheckinNoniusState>(
                      if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "$TAG.checkinManager.state"))
                      else t
                  )
                }
                .map { (it is CheckinNoniusState.CheckedIn) to loadedStatus }
          }
        }

        .observeOn(AndroidSchedulers.mainThread())

      .doOnSuccess { (checkedIn, loadedStatus) ->

        if (!checkedIn) {
          // The screen closes before the check-in dialog opens, and the current intent goes along
          // as pendingIntent in the dialog config.
          finish()
          startActivity(
              Intent(this@RequestFormActivity, CheckinNoniusDialogActivity::class.java)
                  .putExtra(
                      "config",
                      CheckinDialogConfig(
                          feature = "RequestsWithLogin",
                          pendingIntent = intent,
                          icon = R.drawable.icon_online_check_in,
                          title = t("Label_wdaa_requests_tab"),
                          initialMessage = t("confirm_reservation_number"),
                          successMessage = t("You_can_now_send_new_requests"),
                          successContinueButton = t("label_wdaa_continue")
                      )
                  )
          )
        } else {
          // Runs on the main thread because of the observeOn above, which setContentView and the
          // fragment transaction need.
          setupUI(loadedStatus)
        }
      }
        .let { if (canLog) it.doOnSubscribe { Log.v(TAG, "Pre UI checks [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else "")) } else it }
        .let { if (canLog) it.doOnDispose { Log.v(TAG, "Pre UI checks [Disposed]") } else it }
        .subscribe({}, { e ->
          when (e) {
            is CompositeException -> {
              // A CompositeException is logged once as a summary and then once per inner
              // exception, so each cause keeps its own stack trace.
              Log.w(TAG, "Pre UI checks: error: ${e.message}")
              e.exceptions.forEach { e2 ->
                Log.w(TAG, "  \\--> Pre UI checks: error ${e2.message}", e2)
              }
            }
            else                  -> Log.w(TAG, "Pre UI checks: error: ${e}", e)
          }
          // Any failure of the pre-UI checks, including the check-in timeout, leaves the user with
          // no screen rather than a half-built one.
          finish()
        }).also { disposables.add(it) }
  }

  override fun onDestroy() {
    // clear() disposes every held subscription before the activity's own teardown.
    disposables.clear()
    super.onDestroy()
  }


  /**
   * Reports a fixed "REQUEST_FORM" screen name for null; otherwise it reports the name after
   * passing it through Localization.tfEN.
   */
  private fun setScreen(name: CharSequence?) {
    if (name == null) {
      StatisticConstants.analytics.screen(this, "REQUEST_FORM")
    } else {
      StatisticConstants.analytics.screen(this, Localization.tfEN(name.toString()))
    }
  }

  /**
   * The intent must carry extras, because of the !!. The branches work like this: with no type id
   * and no network URL the screen closes. A network URL with no special request gives a web page
   * and returns early. A missing request type closes the screen. Anything else gets the native
   * form, followed by the optional WiFi check.
   */
  private fun setupUI(loadedStatus: EntityConfig.Status.Loaded) {
    setContentView(R.layout.simple_navbar_fragment)

    val builder = RequestsFormFragment.Builder(intent.extras!!)

    val requestTypeId = builder.requestTypeId
    // The URL is kept only when URLUtil accepts it as http or https. For example "tel:123" becomes
    // null here, so without a type id the screen closes.
    val requestURL = builder.requestURL.takeIf { URLUtil.isNetworkUrl(it) }
    // The special-request check gets the raw URL, even one that was dropped as not a network URL
    // just above.
    val specialRequest = SpecialRequest.check(builder.requestURL)

    var name = builder.contentName ?: builder.title
    if (requestTypeId == null && requestURL == null) {
      Log.w(TAG, IllegalStateException("Request Type Id and URL are null!"))
      finish()
      return
    }

    var entityType: RequestType? = null

    if (requestTypeId != null) {
      // The configuration must already be loaded here, or the !! throws.
      val entityCfg = ConfigurationManager.getConfiguration()!!
      entityType = entityCfg.getRequestTypeById(requestTypeId)
    }
    // Goes through the overridden setTitle, so the navbar title shows the same text.
    title = name ?: entityType?.name ?: "Request"

    setScreen(name ?: entityType?.name ?: "Request")

    // If it's web
    if (requestURL != null && specialRequest == null) {

      // The event name comes from the content type's name. A type named FOOD sends
      // "SELECT_FOOD_WEB_REQUEST", and a null type sends "SELECT_UNKNOWNTYPE_WEB_REQUEST".
      StatisticConstants.analytics.event("REQUESTS", "SELECT_${builder.contentType?.name ?: "UNKNOWNTYPE"}_WEB_REQUEST", builder.analyticsLabel)

      // The Single's value, not the original URL, is what the web fragment loads. An error is only
      // logged, so the screen stays open without a fragment.
      AffiliateLinks.check(requestURL)
        .doOnSuccess { setFragment(WebViewFragment.newInstance(it, false, "")) }
          .let { if (canLog) it.doOnSubscribe { Log.v(TAG, "Request URL [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else "")) } else it }
          .let { if (canLog) it.doOnDispose { Log.v(TAG, "Request URL [Disposed]") } else it }
          .subscribe({}, { e ->
            when (e) {
              is CompositeException -> {
                Log.w(TAG, "Request URL: error: ${e.message}")
                e.exceptions.forEach { e2 ->
                  Log.w(TAG, "  \\--> Request URL: error ${e2.message}", e2)
                }
              }
              else                  -> Log.w(TAG, "Request URL: error: ${e}", e)
            }
          }).also { disposables.add(it) }
      // Returning here means the WiFi check runs only on the form branch. It also needs a special
      // request that may require WiFi.
      return

    } else if (entityType == null) {
      Log.w(TAG, "NO FORM TYPE $requestTypeId")
      finish()
      return
    } else {
      StatisticConstants.analytics.event("REQUESTS", "SELECT_${builder.contentType?.name ?: "UNKNOWNTYPE"}_FORM_REQUEST", builder.analyticsLabel)
      setFragment(builder.newFragment())
      GuestHelper.get().checkInMaintenanceAndAlert(this, true)
    }

    if (specialRequest?.mayRequireWiFi == true) {

      // The snake_case key wins; the camelCase key is read only when the first is absent.
      val wifis = loadedStatus.settings.additionalConfigs["backend_nonius_requires_wifi"]
          ?: loadedStatus.settings.additionalConfigs["backendNoniusRequiresWiFi"]


      // A blank or whitespace-only setting gives null, so no WiFi check runs. Entries are split on
      // commas and trimmed, so "A, B" yields "B".
      val wifiList = wifis?.trim()?.takeIf { it.isNotEmpty() }?.split(",")?.map { it.trim() }

      if (wifiList?.isNotEmpty() == true) {
        // defer postpones the location and SSID reads until subscription, so each subscriber sees
        // the current device state.
        Observable.defer {

          if (wifiList.isNullOrEmpty()) {
            Observable.just(ConnectedToRequiredWiFi.Connected)
          } else {

            // Location services must be enabled before the SSID is checked
            var enabled = false
            // The location check runs only on API 28 and up, where isLocationEnabled exists. On
            // older devices the check goes straight to the network observable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              val lm = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                enabled = lm.isLocationEnabled
              } else {
                enabled = lm.getProviders(true).isNotEmpty()
              }
              Log.d("LocationManager", if (enabled) "Location Services Enabled" else "Location Services Disabled")

              if (!enabled) {
                return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)
              } else {

                val wifiManager =
                    CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Android reports "<unknown ssid>" when the SSID can't be read. Unknown maps to
                // false below, so the user gets the "inside the ship" dialog and the screen
                // closes.
                val ssid = wifiManager.connectionInfo.ssid
                if (ssid == "<unknown ssid>") {
                  return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)
                }
              }
            }
            // Only the first emission is used (firstOrError below). The SSID arrives wrapped in
            // quotes, so "\"Crew\"" becomes Crew before it is compared exactly against the trimmed
            // list entries.
            NetworkObservable.networkConnectionObservable.map { (connected, type) ->
              if (connected && type == "WIFI") {
                val wifiManager = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                val ssid = wifiInfo?.ssid?.replace("\"", "")

                if (wifiList.contains(ssid)) {
                  ConnectedToRequiredWiFi.Connected
                } else
                  ConnectedToRequiredWiFi.NotConnected
              } else ConnectedToRequiredWiFi.NotConnected
            }
          }
        }

            .map { it == ConnectedToRequiredWiFi.Connected }
            .firstOrError()
            .toMaybe()
            .filter { !it }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapSingleElement {
              // Reached only when the result is not Connected, because filter drops true. Once the
              // dialog's Single succeeds the activity finishes; a Connected result completes empty
              // and logs "completed".
              AlertDialog.Builder(this)
                  .setMessage("Booking of this tour is only available inside the ship.\n\nPlease try again later.")
                  .confirmationToSingle(t("ok"))
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnSuccess { finish() }
            }

            .let { if (canLog) it.doOnSubscribe { Log.v(TAG, "TestWifi [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else "")) } else it }
            .let { if (canLog) it.doOnDispose { Log.v(TAG, "TestWifi [Disposed]") } else it }
            .subscribe({}, { e ->
              when (e) {
                is CompositeException -> {
                  Log.w(TAG, "TestWifi: error: ${e.message}")
                  e.exceptions.forEach { e2 ->
                    Log.w(TAG, "  \\--> TestWifi: error ${e2.message}", e2)
                  }
                }
                else                  -> Log.w(TAG, "TestWifi: error: ${e}", e)
              }
            }, { Log.d(TAG, "TestWifi: completed") }).also { disposables.add(it) }

      }
    }
  }

  /**
   * Shows the chosen web or form fragment in the layout's container.
   */
  private fun setFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction().also {
      // The container id comes from com.zalletra.news.R and must exist in simple_navbar_fragment.
      // The fragment replaces any already in the container, including one restored after recreation.
      it.replace(com.zalletra.news.R.id.container, fragment, null)
      it.commit()
    }
  }

  /**
   * Keeps the activity title and the navbar title in sync.
   */
  override fun setTitle(title: CharSequence) {
    super.setTitle(title)
    navBar.setTitle(title)
  }

  // -- Barcode/QR code scanner

  private val vibrator: Vibrator by lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator }

  /**
   * Looks up the holder each time, fades it in over 200 ms and brings it above the fragment
   * container so it stays visible.
   */
  private fun startAnimation() {

    progressBarHolder = findViewById(R.id.progressBarHolderQA)
    inAnimation = AlphaAnimation(0f, 1f)
    inAnimation!!.duration = 200
    progressBarHolder?.setAnimation(inAnimation)
    progressBarHolder?.bringToFront()
    progressBarHolder?.visibility = View.VISIBLE
  }

  /**
   * Fades out over 200 ms, but hides the holder straight away with GONE.
   */
  private fun stopAnimation() {
    outAnimation = AlphaAnimation(1f, 0f)
    outAnimation!!.duration = 200
    progressBarHolder?.setAnimation(outAnimation)
    progressBarHolder?.visibility = View.GONE
  }

  /** Tells the caller that the code is not valid and vibrates. */
  private fun vibrateAndSendInvalidMessage(callerName: String) {
    QrScanVariables.items[callerName]?.onNext("Code is not valid!")
    val attr = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The timings alternate off and on: 200 ms off, 400 on, 200 off, 400 on. That gives two 400
      // ms pulses in 1200 ms, and -1 plays them only once.
      vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(200, 400, 200, 400), -1), attr)
    } else {
      vibrator.vibrate(400)
    }
  }

  /**
   * Handles only resultCode 101. A valid link with an extracted code and a caller starts a lookup.
   * A valid link with a code but no caller only vibrates. An invalid link, or one with no
   * extractable code, sends "Code is not valid!" and vibrates. An invalid link setting shows a
   * dialog.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if (resultCode == 101) {
      val code = data?.extras?.getString("QRCode")
      // The link setting is checked before the code. If the code is null but the setting is valid,
      // neither branch acts and the result is ignored.
      val valid = DeeplinkHelper.isLinkSettingValid()

      if (code != null && valid) {

        var sent = false
        // sent records whether an earlier case handled the scan, so the invalid-code fallback
        // below runs only once nothing else did.
        val isCodeValid = DeeplinkHelper.isLinkValid(code)

        val callerName = data?.extras?.getString("callerName")

        if (isCodeValid) {
          // 0. link with code valid
          val realCode = DeeplinkHelper.getCodeFromLink(code)

          if (realCode != null) {
            // 1. link with code valid and caller valid
            if (callerName != null) {

              // Wrapped in runOnUIThread because the holder view is changed here.
              CodeUtils.runOnUIThread {
                startAnimation()
              }

              QrScanVariables.items[callerName]?.onNext("Loading...")
              ApiDeeplink()
                  .getInfoFromCode(realCode)
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnSuccess {
                    stopAnimation()
                    // The table value is sent only when the scanned tenant's entity id equals the
                    // current entity's id. A payload without "table" makes get throw, and that
                    // error reaches the doOnError below.
                    QrScanVariables.items[callerName]?.onNext(
                        if (it.tenant.entity.id == EntityRepository.entity?.id) JSONObject(it.payload).get("table").toString()
                        else "Wrong Restaurant!"
                    )

                  }.observeOn(AndroidSchedulers.mainThread())
                  .doOnError {
                    stopAnimation()
                    showLogAndTrace(TAG, it)
                    QrScanVariables.items[callerName]?.onNext("Connection error!")
                  }
                  .subscribe({}, {})

              sent = true
            }
            // 2. link with code valid and caller not valid
            if (!sent) {
              // A valid link with no caller has nobody to send a message to, so it only vibrates.
              val attr = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build()
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(200, 400, 200, 400), -1), attr)
              } else {
                vibrator.vibrate(400)
              }
              sent = true
            }
          }
        }

        // 3. link with code not valid
        if (!sent) {
          // When callerName is null the lookup finds no subject, and only the vibration happens.
          QrScanVariables.items[callerName]?.onNext("Code is not valid!")
          val attr = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build()
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(200, 400, 200, 400), -1), attr)
          } else {
            vibrator.vibrate(400)
          }
        }
      } else {
        // 4. link setting invalid
        if (!valid)
          // Setting the dialog as not cancelable means only the OK button dismisses it.
          AlertDialog.Builder(this)
              .apply {
                setTitle("Error")
                setMessage("Wrong setting for restaurant_deeplink. Make sure the format is correct for restaurant_deeplink.")
                setIcon(android.R.drawable.ic_dialog_alert)
                setPositiveButton("OK") { _, _ -> }
              }
              .create()
              .apply { setCancelable(false) }
              .show()
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only request code 102 is forwarded, and the raw grant results are sent to the shared camera
    // permission subject.
    if (requestCode == 102) {
      cameraPermissionRequestObservable.onNext(grantResults)
    }
  }

  companion object {
    @JvmStatic
    val accommodationRequest: EntityRequest?
      get() = EntityRepository.getEntity()!!.entityRequests.firstOrNull { it.requestTypeId == ACCOMMODATION_ID }

    private const val ACCOMMODATION_ID = 8

    @JvmStatic
    fun getIntent(context: Context, request: EntityRequest, analyticsSendOpen: Boolean = false): Intent {
      var intent = request.requestURL?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { !URLUtil.isNetworkUrl(it) }?.let {
        Intent(Intent.ACTION_VIEW, Uri.parse(it.trim())).takeIf { UrlUtils.canHandleIntent(context, it, true) }
      }
      if (intent == null) {
        intent = RequestsFormFragment.Builder().apply {
          requestTypeId = request.requestTypeId
          requestURL = request.requestURL
          this.analyticsSendOpen = analyticsSendOpen
        }.newIntent(context)
      }
      return intent
    }
  }
}
