package com.zalletra.membership

import android.view.View
import com.google.gson.Gson
import com.jakewharton.rx.replayingShare
import com.prilero.androidkeystore.android.crypto.KeystoreCrypto
import com.renleren.common.CFApp
import com.renleren.common.extensions.Optional
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.common.ShortcutItem
import com.zalletra.common.keys.StatisticConstants_ext
import com.zalletra.common.objects.AppStorage
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.home.v2.NewHomeMenuSection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.inject

/**
 * The guest's membership (loyalty) card. The entity's settings say whether it is on and which
 * images it shows; its additional config `membershipCard_authUrl` is where credentials are checked.
 * A successful login is kept in the app's storage (per entity, the password encrypted with the
 * device's key store), so the card is signed in again on the next start, and shows the membership
 * status bar on the home screen.
 */
class MembershipRepository : MembershipRepositoryInterface, KoinComponent {

    companion object {
        private const val TAG = StatisticConstants_ext.MEMBERSHIP_CARD_TAG
    }

    private val gson = Gson()
    private val okHttp by lazy { OkHttpClient() }
    private val crypto: KeystoreCrypto by inject()

    /** The entity the current configuration belongs to, and its authentication address. */
    private var entityId: Int? = null
    private var authUrl: String? = null

    override val settings: BehaviorSubject<MembershipSettings> = BehaviorSubject.createDefault(MembershipSettings())

    private val statusBarSubject: BehaviorSubject<Optional<NewHomeMenuSection.MembershipStatusBar>> =
        BehaviorSubject.createDefault(Optional(null))

    override val membershipStatusBarObservable: Observable<Optional<NewHomeMenuSection.MembershipStatusBar>> = statusBarSubject

    override val isAuthenticated: Observable<Boolean> = statusBarSubject.map { it.isPresent }.distinctUntilChanged()

    /**
     * While membership is enabled, a shortcut to the card: the profile when signed in, the login
     * popup when not.
     */
    override val shortcutObservable: Observable<Optional<ShortcutItem>> =
        Observables.combineLatest(settings, isAuthenticated) { s, authenticated -> s to authenticated }
            .distinctUntilChanged()
            .map { (s, authenticated) -> Optional(if (s.enabled) createShortcut(s, authenticated) else null) }
            .replayingShare()

    private fun createShortcut(settings: MembershipSettings, authenticated: Boolean): ShortcutItem {
        val nameCode = StatisticConstants_ext.MEMBERSHIP_CARD_MEMBERSHIP_BUTTON_TEXT
        val onClick: (View) -> Unit = if (authenticated) {
            { view -> view.context.startActivity(StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/membership/profile")) }
        } else {
            { view -> AuthenticationDialogActivity.start(view.context, AuthenticationDialogConfig(R.drawable.membership_status_bar_logo)) }
        }
        return ShortcutItem(
            name = t(nameCode),
            iconUrl = settings.iconUrl,
            iconRes = if (settings.iconUrl == null) R.drawable.membership_status_bar_logo else 0,
            clickListener = onClick,
            nameCode = nameCode
        )
    }

    /**
     * Sends the credentials to the membership's authentication address. A known member's profile
     * is shown in the status bar and the credentials are kept; a refusal comes back in the
     * response's error.
     */
    override fun login(email: String, password: String): Single<MembershipAuthenticationResponse> = Single.fromCallable {
        val url = authUrl ?: throw IllegalStateException("No ${StatisticConstants_ext.MEMBERSHIP_CARD_AUTHURL} configured")
        val body = JSONObject().put("email", email).put("password", password).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        okHttp.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val parsed = try {
                gson.fromJson(text, MembershipAuthenticationResponse::class.java)
            } catch (e: Exception) {
                null
            }
            when {
                parsed != null && (parsed.profile != null || parsed.error != null) -> parsed
                response.isSuccessful -> throw IllegalStateException("Unexpected membership answer: $text")
                else -> MembershipAuthenticationResponse(null, MembershipError(response.code, StatisticConstants_ext.MEMBERSHIP_CARD_AUTHENTICATION_ERROR_MSG))
            }
        }
    }
        .subscribeOn(Schedulers.io())
        // A failed call (no address, no network, unreadable answer) is answered as an error too,
        // so the login popup can offer to retry.
        .onErrorReturn {
            Log.w(TAG, "Membership login failed", it)
            MembershipAuthenticationResponse(null, MembershipError(-1, t(StatisticConstants_ext.MEMBERSHIP_CARD_ERROR_WEBVIEW)))
        }
        .doOnSuccess { response ->
            if (response.error == null && response.profile != null) {
                storeCredentials(email, response.profile!!, password)
                updateMembershipStatusBar(response)
            }
        }

    override fun updateMembershipStatusBar(authResponse: MembershipAuthenticationResponse) {
        val profile = authResponse.profile
        if (authResponse.error != null || profile == null) {
            statusBarSubject.onNext(Optional(null))
            return
        }
        val email = storage().getAsString(StatisticConstants_ext.MEMBERSHIP_CARD_EMAIL, entityId).orEmpty()
        statusBarSubject.onNext(Optional(NewHomeMenuSection.MembershipStatusBar(
            name = listOf(profile.firstname, profile.lastname).filter { it.isNotBlank() }.joinToString(" "),
            score = "",
            number = "",
            level = "",
            email = email
        )))
    }

    /**
     * Signs out: forgets the kept credentials and hides the status bar. [isFromFlutter] tells the
     * Flutter profile asked for it.
     */
    override fun clearAuthentication(isFromFlutter: Boolean): Completable = Completable.fromAction {
        Log.d(TAG, "Clearing membership authentication" + if (isFromFlutter) " (from Flutter)" else "")
        val storage = storage()
        listOf(StatisticConstants_ext.MEMBERSHIP_CARD_NAME, StatisticConstants_ext.MEMBERSHIP_CARD_EMAIL, StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD)
            .forEach { storage.remove(it, entityId) }
        storage.save()
        statusBarSubject.onNext(Optional(null))
    }

    /**
     * Takes the entity's membership configuration and, when credentials were kept for it, signs in
     * with them again.
     */
    override fun refreshConfig(entityId: Int, entitySettings: EntitySettingsStatus.EntitySettings): Completable = Completable.defer {
        this.entityId = entityId
        val membership = entitySettings.appConfig.membership
        if (membership != null) {
            Log.d(TAG, StatisticConstants_ext.MEMBERSHIP_CARD_CONFIG_FOUND_MSG)
            settings.onNext(MembershipSettings(membership.enabled ?: true, membership.iconUrl, membership.statusBarLogoPath))
        } else {
            Log.d(TAG, StatisticConstants_ext.MEMBERSHIP_CARD_CONFIG_NOT_FOUND_MSG)
            settings.onNext(MembershipSettings())
        }
        authUrl = entitySettings.additionalConfigs[StatisticConstants_ext.MEMBERSHIP_CARD_AUTHURL]?.trim()?.takeIf { it.isNotEmpty() }
        Log.d(TAG, StatisticConstants_ext.MEMBERSHIP_CARD_LOOKING_FOR_CACHED_DATA)
        val storage = storage()
        val email = storage.getAsString(StatisticConstants_ext.MEMBERSHIP_CARD_EMAIL, entityId)
        val password = storage.getAsString(StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD, entityId)?.let { crypto.decrypt(StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD, it) }
        if (email == null || password == null || authUrl == null || settings.value?.enabled == false) {
            Log.d(TAG, StatisticConstants_ext.MEMBERSHIP_CARD_NO_CACHED_DATA_FOUND)
            statusBarSubject.onNext(Optional(null))
            Completable.complete()
        } else {
            Log.d(TAG, StatisticConstants_ext.MEMBERSHIP_CARD_LODING_FROM_CACHE)
            login(email, password)
                .doOnSuccess { response ->
                    response.error?.let { Log.w(TAG, "${StatisticConstants_ext.MEMBERSHIP_CARD_LOAD_FROM_CACHE_ERROR_MSG} ${it.message}") }
                }
                .ignoreElement()
        }
    }

    private fun storeCredentials(email: String, profile: MembershipProfile, password: String) {
        val storage = storage()
        storage.set(StatisticConstants_ext.MEMBERSHIP_CARD_NAME, "${profile.firstname} ${profile.lastname}".trim(), entityId)
        storage.set(StatisticConstants_ext.MEMBERSHIP_CARD_EMAIL, email, entityId)
        crypto.create_key_if_not_available(StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD)
        storage.set(StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD, crypto.encrypt(StatisticConstants_ext.MEMBERSHIP_CARD_PASSWORD, password), entityId)
        storage.save()
    }

    private fun storage(): AppStorage = AppStorage.getInstance(CFApp.getStoredContext()).also { it.load() }
}
