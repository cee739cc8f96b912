/*
 * Publishes an optional "my stays" shortcut that follows a boolean flag. setShortcutEnabled pushes
 * into a subject that starts at false. The shared stream turns each distinct change into a newly
 * built shortcut or an empty Optional, and it replays the latest value to new subscribers.
 * Clicking the shortcut gets the Flutter integration from Koin and starts its "/myStays" route.
 */
package com.zalletra.mystays

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.Optional
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.common.ShortcutItem
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext

object MyStaysIntegration : KoinComponent {
  private val isShortcutEnabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

  private val shortcutObservable: Observable<Optional<ShortcutItem>> =
      isShortcutEnabledSubject
          .map { it }
          .distinctUntilChanged()
          .map { Optional(if (it) createShortcut() else null) }
          .replayingShare()

  fun setShortcutEnabled(checkInType: String?) {
    // Any non-null type except the literal "None" enables the shortcut. For example, null or
    // "None" sends false, and distinctUntilChanged drops that if the value is already false.
    if (checkInType != null && checkInType != "None") {
      isShortcutEnabledSubject.onNext(true)
    } else {
      isShortcutEnabledSubject.onNext(false)
    }
  }

  fun getShortcutObservable(): Observable<Optional<ShortcutItem>> {
    return shortcutObservable
  }

  /**
   * A new item is built on each change to true. The click listener casts the clicked view's
   * context to FragmentActivity.
   */
  private fun createShortcut(): ShortcutItem {
    return ShortcutItem(
        name = t("my_stays"),
        iconRes = R.drawable.icon_online_check_in,
        clickListener = { view -> checkinOrOpen(view.context as FragmentActivity) }
    )
  }

  fun checkinOrOpen(context: Context) {
    val flutter = StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>()
    context.startActivity(flutter.flutterRouteIntent("/myStays"))
  }
}
