/*
 * Hosts three tab pages in a ViewPager; each tab view pairs a title with a badge that holds an
 * unread count. Subscriptions are split by lifetime. The badge streams start in onStart and are
 * cleared in onStop. The fetch, the request opening and the chat refresh go into disposables,
 * which live until onDestroy. The intent's extras choose the first tab and, optionally, a request
 * whose detail is opened once it is stored; both are read only on a fresh creation.
 */
package com.zalletra.guestassistant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.ImageUtils
import com.zalletra.StandardButtons
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.applyTo
import com.zalletra.common.BadgeView
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.notifications.NotificationsRepository
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.setAppropriateMode
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.koin.core.parameter.emptyParameterDefinition

/**
 * The guest assistant: tabs for the chat with the reception, the guest's requests and the
 * notifications received, each title carrying a badge with its unread count.
 */
class GuestAssistantActivity : AppCompatActivity() {

    companion object {
        private val TAG = GuestAssistantActivity::class.java.simpleName

        private const val EXTRA_TAB = "tab"
        private const val EXTRA_REQUEST_SERVER_ID = "request_server_id"

        /**
         * These indexes follow the order of pages, and they serve as both ViewPager positions and
         * TabLayout tab positions.
         */
        const val TAB_CHAT = 0
        const val TAB_REQUESTS = 1
        const val TAB_NOTIFICATIONS = 2

        /** Opens on the chat. */
        fun openIntent(context: Context): Intent = Intent(context, GuestAssistantActivity::class.java)

        fun requestsIntent(context: Context): Intent = openIntent(context).putExtra(EXTRA_TAB, TAB_REQUESTS)

        fun notificationsIntent(context: Context): Intent = openIntent(context).putExtra(EXTRA_TAB, TAB_NOTIFICATIONS)

        /**
         * Opens on the requests and then the detail of the request the server knows by [requestServerId]
         * (as pushes name it), once it is stored here.
         */
        fun requestIntent(context: Context, requestServerId: Long): Intent =
            requestsIntent(context).putExtra(EXTRA_REQUEST_SERVER_ID, requestServerId)
    }

    /**
     * The providers are invoked on first access, so each repository is resolved when it is first
     * used.
     */
    private val chatRepository: ChatRepository by lazy(ChatRepositoryProvider(this, "", null, emptyParameterDefinition()))
    private val requestsRepository: RequestsRepository by lazy(RequestsRepositoryProvider(this, "", null, emptyParameterDefinition()))
    private val notificationsRepository: NotificationsRepository by lazy(NotificationsRepositoryProvider(this, "", null, emptyParameterDefinition()))

    /**
     * Assigned in onCreate and written by the badge consumers; reading one before onCreate throws.
     */
    lateinit var chatBadgeView: BadgeView
    lateinit var requestsBadgeView: BadgeView
    lateinit var notificationsBadgeView: BadgeView

    /**
     * These lookups are valid only after setContentView in onCreate.
     */
    private val navBar by lazy { findViewById<NavBar>(R.id.nav_bar) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tab_layout) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }

    /**
     * The titles are translated on first access, and the list order fixes the TAB_ constants.
     */
    private val pages by lazy {
        listOf(
            FragmentBuilder(t("Label_chat"), ChatFragmentBuilder),
            FragmentBuilder(t("Label_wdaa_requests_tab"), RequestsFragmentBuilder),
            FragmentBuilder(t("Label_notifications"), NotificationsFragmentBuilder)
        )
    }

    /** Live while the activity is started. */
    private val badgeDisposables = CompositeDisposable()
    /** Live until the activity is destroyed. */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab)

        AppObservables.currentTheme.applyTo(navBar, tabLayout)
        navBar.setTitle(t("Label_wdaa_concierge_screen_title"))
        navBar.setLeftButton(StandardButtons().backButton)
        navBar.setSpaceOnRight()

        // A limit of 3 with 3 pages keeps every page's fragment alive while the user switches
        // tabs.
        viewPager.offscreenPageLimit = pages.size
        viewPager.adapter = TitlePagerAdapter(supportFragmentManager, pages)
        // This creates the tabs from the adapter, so it must come before setTabView; otherwise
        // getTabAt returns null and the custom views are dropped.
        tabLayout.setupWithViewPager(viewPager)
        chatBadgeView = setTabView(TAB_CHAT)
        requestsBadgeView = setTabView(TAB_REQUESTS)
        notificationsBadgeView = setTabView(TAB_NOTIFICATIONS)
        tabLayout.setAppropriateMode()

        // When the activity is recreated, the ViewPager restores its own page and the request is
        // not opened again.
        if (savedInstanceState == null) {
            // An out-of-range extra is clamped: 5 becomes 2 and -1 becomes 0.
            viewPager.currentItem = intent.getIntExtra(EXTRA_TAB, TAB_CHAT).coerceIn(0, pages.size - 1)
            // The default is -1, and ids of 0 or below are ignored.
            intent.getLongExtra(EXTRA_REQUEST_SERVER_ID, -1).takeIf { it > 0 }?.let { openRequest(it) }
        }

        // The requests shown come from the local store: bring it up to date when the screen opens.
        val msg = "Fetch latest requests"
        var completable = requestsRepository.fetchLatest()
        if (canLog) completable = completable.doOnSubscribe(OnCreateSubscribeLogConsumer(TAG, msg))
        // Kept in disposables, so the fetch goes on while the activity is stopped and ends only in
        // onDestroy.
        disposables += completable.subscribe(OnCreateCompletedLogAction(TAG, msg), OnCreateErrorLogConsumer(TAG, msg))
    }

    /**
     * Puts the tab's title beside a badge, and returns the badge.
     */
    private fun setTabView(position: Int): BadgeView {
        val badge = BadgeView(this)
        val title = TextView(this).apply {
            text = pages[position].title
            setTextColor(AppObservables.currentTheme.mainColor)
            isAllCaps = true
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(title)
            addView(badge, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                marginStart = (4 * ImageUtils.density).roundToInt()
            })
        }
        // The badge starts with no number until the unread-count streams in onStart set it.
        badge.number = null
        // If the tab is missing, the layout is never attached, but the badge is still returned and
        // assigned.
        tabLayout.getTabAt(position)?.customView = layout
        return badge
    }

    /**
     * Refreshes the request, waits until it is stored, then opens its detail.
     */
    private fun openRequest(requestServerId: Long) {
        val msg = "Open request $requestServerId"
        // Refresh errors are swallowed, so the stored requests are watched anyway. Each emitted
        // list is searched for the server id, and empty results are skipped until the request
        // appears. After 30 seconds with no match, the error goes to ErrorLogConsumer. The result
        // is delivered on the main thread because startActivity follows. The detail route takes
        // the local id, not the server id.
        var single = requestsRepository.refreshRequestByServerId(requestServerId)
            .onErrorComplete()
            .andThen(requestsRepository.requestsObservable)
            .map { listOfNotNull(ServerIdRequestFinder(requestServerId)(it)) }
            .filter { it.isNotEmpty() }
            .map { it.first() }
            .firstOrError()
            .timeout(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
        // Subscribe and dispose logging is added only when canLog is true.
        if (canLog) {
            single = single.doOnSubscribe(SubscribeLogConsumer(TAG, msg)).doOnDispose(DisposedLogAction(TAG, msg))
        }
        disposables += single
            .doOnSuccess(SuccessLogConsumer(TAG, msg))
            .subscribe({ request ->
                AppRouteResolver.asIntent(GuestAssistantRouting.RequestDetail(request.id), this)?.let { startActivity(it) }
            }, ErrorLogConsumer(TAG, msg))
    }

    override fun onStart() {
        super.onStart()

        val requestsMsg = "Requests badge"
        // Each count is observed on the main thread because its consumer writes a badge view. A
        // new subscription is made on every start, because onStop clears them.
        var requests = requestsRepository.unreadCount().observeOn(AndroidSchedulers.mainThread())
        if (canLog) requests = requests.doOnSubscribe(SubscribeLogConsumer(TAG, requestsMsg))
        badgeDisposables += requests.subscribe(RequestsBadgeConsumer(this), ErrorLogConsumer(TAG, requestsMsg), CompletedLogAction(TAG, requestsMsg))

        val notificationsMsg = "Notifications badge"
        var notifications = notificationsRepository.unreadCount().observeOn(AndroidSchedulers.mainThread())
        if (canLog) notifications = notifications.doOnSubscribe(SubscribeLogConsumer(TAG, notificationsMsg))
        badgeDisposables += notifications.subscribe(NotificationsBadgeConsumer(this), ErrorLogConsumer(TAG, notificationsMsg), CompletedLogAction(TAG, notificationsMsg))

        val chatMsg = "Chat badge"
        var chat = chatRepository.unreadCount().observeOn(AndroidSchedulers.mainThread())
        if (canLog) chat = chat.doOnSubscribe(SubscribeLogConsumer(TAG, chatMsg))
        badgeDisposables += chat.subscribe(ChatBadgeConsumer(this), ErrorLogConsumer(TAG, chatMsg), CompletedLogAction(TAG, chatMsg))
    }

    override fun onRestart() {
        super.onRestart()

        // Back on screen after being hidden: the chat may have new messages.
        val msg = "Refresh chat"
        // onRestart runs only after a stop, so there is no refresh on the first opening. The
        // refresh is kept in disposables, so it survives a later stop.
        var completable: Completable = chatRepository.refresh().subscribeOn(Schedulers.io())
        if (canLog) {
            completable = completable.doOnSubscribe(OnRestartSubscribeLogConsumer(TAG, msg)).doOnDispose(OnRestartDisposedLogAction(TAG, msg))
        }
        disposables += completable.subscribe({}, OnRestartErrorLogConsumer(TAG, msg))
    }

    override fun onResume() {
        super.onResume()
        GuestAssistantAnalytics.analytics.screen(this, "GUEST_ASSISTANT")
    }

    override fun onStop() {
        super.onStop()
        // clear(), not dispose(), so the same composite takes the next onStart's subscriptions.
        badgeDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose(), anything added to disposables is disposed at once.
        disposables.dispose()
    }
}
