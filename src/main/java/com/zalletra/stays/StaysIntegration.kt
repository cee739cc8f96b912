/*
 * Builds a home-screen shortcut for the stays screen and decides what tapping it opens. A boolean
 * flag feeds a subject, and that subject drives a shared stream of optional shortcut items. A
 * click runs authenticateOrOpen, which reads the login state and the reservations once. It then
 * starts either StaysActivity or a check-in dialog that leads to StaysActivity.
 */
package com.zalletra.stays

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.CFApp
import com.renleren.common.extensions.Optional
import com.renleren.common.utils.JSON
import com.google.gson.reflect.TypeToken
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinpestana.Bd.ReservationsRepository
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.LoginPestanaState
import com.zalletra.common.ShortcutItem
import com.zalletra.serializeutils.JSONFile
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

@Suppress("MemberVisibilityCanBePrivate")
object StaysIntegration : KoinComponent {
  private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
  private val reservationsRepository: ReservationsRepository by inject()
  /**
   * Each get and set reads or writes the JSON file synchronously, so callers pay file I/O on every
   * access.
   */
  var pesId2EntityNameCache: Map<String, String>?
    get() = pesId2EntityNameCacheFile.readSyncOrNull()
    set(value) = pesId2EntityNameCacheFile.writeSync(value)
  private val pesId2EntityNameCacheFile =
    JSONFile<Map<String, String>>(object : TypeToken<Map<String, String>>() {}.type, "pesId2EntityNameCache", JSON())

  var isShortcutEnabled: Boolean = true
    set(value) {
      field = value
      // Each assignment is pushed to the subject so shortcutObservable updates; the subject holds
      // false until the first assignment.
      isShortcutEnabledSubject.onNext(value)
    }

  val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)

  /**
   * distinctUntilChanged skips repeated flags, and replayingShare shares one upstream and replays
   * the last Optional to late subscribers; the Optional is empty on GP builds or when disabled.
   */
  val shortcutObservable: Observable<Optional<ShortcutItem>> = isShortcutEnabledSubject.distinctUntilChanged()
    .map { Optional(if (!AppObservables.build.isGP && it) createShortcut() else null) }
    .replayingShare()

  private fun createShortcut() = ShortcutItem(
    t("YOUR_STAYS"), iconRes = R.drawable.icon_your_stays,
    clickListener = { v -> authenticateOrOpen(v.context as AppCompatActivity).subscribe() }
  )

  internal fun authenticateOrOpen(context: Context): Single<Intent> =
    Observables.combineLatest(pestanaRepo.stateObs, reservationsRepository.observable)
      .firstOrError()
      .map { (pestanaLoginState, reservationsList) ->

        if (reservationsList.size > 0 || pestanaLoginState is LoginPestanaState.LoggedIn) {
          StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_YOUR_STAYS")
          Intent(CFApp.storedContext, StaysActivity::class.java)
        } else {
          StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_YOUR_STAYS")
          val checkinDialogConfig = CheckinDialogConfig(
            "YourStays",
            pendingIntent = Intent(CFApp.storedContext, StaysActivity::class.java),
            icon = R.drawable.icon_your_stays,
            title = t("YOUR_STAYS"),
          )
          Intent(context, CheckinPestanaDialogActivity::class.java)
            .putExtra("config", checkinDialogConfig)
        }
      }
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSuccess { context.startActivity(it) }
}
