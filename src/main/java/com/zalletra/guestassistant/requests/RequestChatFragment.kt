/*
 * Shows one request and its notes as a chat list, keeps the note input usable only while the
 * request is open, and lets the guest cancel the request. One shared stream from the repository
 * feeds everything: it is mapped into chat rows for the adapter, into a distinct request stream
 * for the input and cancel logic, and into row counts that drive scrolling and marking notes as
 * read. Subscriptions created in onViewCreated go into one CompositeDisposable, which
 * onDestroyView clears. The request id travels in the fragment arguments set by newInstance.
 */
package com.zalletra.guestassistant.requests

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.renleren.common.extensions.confirmDialog
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeRetryOnError
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.common.buildOkAlert
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.chat.ChatVM
import com.zalletra.guestassistant.chat.NewChatAdapter
import com.zalletra.guestassistant.chat.smoothScrollToBottom
import com.zalletra.guestassistant.commonui.GenericChatFragment
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.threeten.bp.ZoneId
import java.util.concurrent.TimeUnit

/**
 * Shows a [Request] and its [Note]s as chat rows, with a text input to send more [Note]s.
 *
 * The [ChatVM.Section] header for the [Note]s uses the `request_comments` text.
 *
 * For a [Request] in [RequestState.NEW] or [RequestState.WORKING], the [RequestMessage] row
 * offers the cancel option, unless the entity config hides it.
 */
class RequestChatFragment : GenericChatFragment() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val requestsRepository: RequestsRepository by inject()

    /**
     * Read once, when the fragment is constructed; a null config simply leaves the cancel option
     * visible.
     */
    private val entityConfig: EntityConfig.Status.Loaded? = EntityConfig.blockingGet

    /**
     * Only the presence of the key matters; its value is never read.
     */
    private val hideCancelOption =
        entityConfig?.settings?.additionalConfigs?.containsKey("requests_hide_cancel_button") == true

    /**
     * Lazy, so a missing or negative id throws only on first use, which is when initAdapter first
     * touches requestAndNotesObservable.
     */
    private val requestId by lazy {
        arguments?.getRequestId() ?: throw IllegalArgumentException("Missing Request ID!")
    }

    /**
     * Shared [RequestsRepository.observeRequestAndNotes] stream for this request.
     */
    private val requestAndNotesObservable: Observable<Pair<Request, List<Note>>> by lazy {
        // replayingShare keeps a single repository subscription for all the derived streams and
        // replays the latest pair to late subscribers, such as withLatestFrom in initSender.
        requestsRepository.observeRequestAndNotes(requestId).replayingShare()
    }

    /**
     * The [Request], derived from [requestAndNotesObservable].
     */
    val requestObservable: Observable<Request> by lazy { requestAndNotesObservable.map { it.first }.distinctUntilChanged() }

    override val inputMaxLength = 256

    /**
     * The order matters only in that each init step subscribes to requestAndNotesObservable, which
     * resolves requestId; the analytics event and screen are logged on every view creation, not
     * only the first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSendTextUI()
        initAdapter()
        initSender()

        val hostActivity = activity!!
        GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "REQUEST_DETAILS", null)
        GuestAssistantAnalytics.analytics.screen(hostActivity, "GUEST_ASSISTANT_" + "REQUEST_DETAILS")
    }

    /**
     * clear, unlike dispose, leaves the CompositeDisposable usable, so a later onViewCreated can
     * add new subscriptions to the same instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.adapter = null
        disposables.clear()
    }

    /**************************************************************************
     * Adapter
     **************************************************************************/

    private fun initAdapter() {
        // Row order is request section, request message, optional tour row, then the notes section
        // and notes; a request without a tour and with two notes gives 3 + 2 = 5 rows.
        val comments: Observable<List<ChatVM>> =
            requestAndNotesObservable.map { (req, notes) -> req.asRows() + notes.asRows() }.replayingShare()

        // When the server is unreachable one extra Offline row is appended, so the five-row
        // example becomes six; this does not change the counts seen by the scroll logic below,
        // which uses comments directly.
        val rowsWithServerReachable = Observables.combineLatest(
            comments,
            AppObservables.system.serverReachable
        ) { rows, serverReachable -> if (serverReachable) rows else rows + ChatVM.Offline }.replayingShare()

        // Size changes are debounced for 100 ms before scrolling, then another 1000 ms of quiet is
        // needed before the notes are marked read. Marking is skipped while userVisibleHint is
        // false. A repository error is logged and swallowed so the stream keeps running.
        disposables +=
            comments
                // Scroll to the bottom when the number of rows changes, then mark the notes as read
                .map { it.size }
                .distinctUntilChanged()
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { recyclerView.smoothScrollToBottom() }
                .debounce(1000, TimeUnit.MILLISECONDS)
                .withLatestFrom(requestObservable, BiFunction<Int, Request, Request> { _, request -> request })
                .flatMapCompletable { request: Request ->
                    if (!userVisibleHint) Completable.complete()
                    else {
                        // Pairs with the latest request rather than the one from the row emission;
                        // if requestObservable has not emitted yet, withLatestFrom drops the tick
                        // and nothing is marked.
                        requestsRepository.markRequestNotesAsRead(request)
                            .doOnError { e -> Log.w(TAG, "markRequestNotesAsRead Error -> Completing.", e) }
                            .onErrorComplete()
                    }
                }
                .subscribeRetryOnError(TAG, "ScrollToBottomOnListSizeChange")

        // The adapter is bound to rowsWithServerReachable, so it also receives the Offline row,
        // and it is detached again in onDestroyView.
        recyclerView.adapter = NewChatAdapter(context!!, rowsWithServerReachable).apply {
            models {
                // The request's own row: what was asked (the guest's own details left out) and when.
                model<RequestMessage> {
                    inflate(R.layout.user_message)
                    binding { row ->
                        findViewById<TextView>(R.id.text_view).text = (listOfNotNull(row.contentName) + row.data.orEmpty()
                            .filter { (key, value) -> key !in row.keysToIgnore && !value.isNullOrBlank() }
                            .map { (key, value) -> "${t(key)}: $value" }).joinToString("\n")
                        // createdOn is shifted to the device's zone before formatting, so the same
                        // instant reads differently on devices in other zones.
                        findViewById<TextView>(R.id.date_view).text = row.createdOn.atZoneSameInstant(ZoneId.systemDefault()).format(dateTimeFormatter)
                    }
                }
            }
        }
    }

    companion object {
        private const val REQUEST_ID = "r_id"

        fun newInstance(requestId: Long) = RequestChatFragment().apply {
            arguments = bundleOf(REQUEST_ID to requestId)
        }

        val TAG = RequestChatFragment::class.java.simpleName

        /**
         * getLong cannot return null, so -1 is used as the absent marker; takeIf turns it and any
         * other negative value into null.
         */
        private fun Bundle.getRequestId(): Long? = getLong(REQUEST_ID, -1L).takeIf { it >= 0L }
    }

    /**
     * The fixed negative ids keep these header rows distinct from note rows, which use the notes'
     * own ids. The cancel flag is true only for NEW or WORKING when the config does not hide it.
     * createdOn!! throws if the request has no creation time.
     */
    private fun Request.asRows(): List<ChatVM> {
        return listOf(
            ChatVM.Section(-3L, t("your_request_details")),
            RequestMessage(
                -2L,
                data,
                createdOn!!,
                !hideCancelOption && (state == RequestState.NEW || state == RequestState.WORKING),
                userFields,
                this.content?.name
            ),
            this.uniworld?.let { uw ->
                val monolog =
                    t(if (uw.confirmed) "uniworld_tour_confirmed" else "uniworld_tour_pending")

                // lastCheck is placed in the system zone before conversion to an offset date time
                // for the row.
                ChatVM.RemoteMessage(-4, monolog, uw.lastCheck.atZone(ZoneId.systemDefault()).toOffsetDateTime())
            }
        ).filterNotNull()
    }

    /**
     * An empty list yields no rows at all, not even the comments section header.
     */
    private fun List<Note>.asRows(): List<ChatVM> = this.takeIf { it.isNotEmpty() }?.let { notes ->
        listOf(
            ChatVM.Section(-1L, t("request_comments"))
        ) + notes
            .map {
                when {
                    // Only an explicit false counts as remote; a null wasSentByUser falls through
                    // to the user-message branches.
                    it.wasSentByUser == false -> ChatVM.RemoteMessage(it.id, it.text ?: "", it.createdOn)
                    // A note without a server id has not been synced yet, so it is shown as
                    // pending.
                    it.serverId == null -> ChatVM.UserMessage(it.id, it.text ?: "", it.createdOn, isPending = true)
                    else -> ChatVM.UserMessage(it.id, it.text ?: "", it.createdOn, isPending = false)
                }
            }

    } ?: listOf()

    fun textFromRequestData(
        data: Map<String, String>?,
        keysToIgnore: List<String>,
        contentName: String?
    ): CharSequence {
        return data?.filterKeys { keysToIgnore.contains(it).not() }
            ?.filterValues { it.isNotBlank() }
            ?.map { (key, value) -> "<strong>$key:</strong> $value" }
            ?.joinToString(
                separator = "<br>",
                prefix = contentName?.let { "<strong>$contentName</strong><br>" } ?: ""
            )
            ?.let { data ->
                HtmlCompat.fromHtml(data, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            ?: t("Label_wdaa_loading")
    }

    /**************************************************************************
     * Views
     **************************************************************************/

    /**
     * Shows/hides the Text Input Controls depending on whether the [Request] is [RequestState.NEW] or [RequestState.WORKING],
     * and sends the typed text as a new user [Note].
     */
    private fun initSender() {

        // inputVisible follows the request state on the main thread; a request that moves to any
        // other state hides the input.
        disposables += requestObservable.map { it.state == RequestState.NEW || it.state == RequestState.WORKING }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { inputVisible = it }
            .subscribeErrors(TAG, "Input Visible")

        // Sending is enabled only when online and the request already has a server id; a request
        // that is still local keeps the button disabled even with a connection.
        val enableSendBtn = Observables.combineLatest(
            NetworkObservable.internetConnectionObservable,
            requestObservable.map { it.serverId != null }
        ) { online, hasServerId -> online && hasServerId }

        // withLatestFrom drops any text sent before requestObservable has emitted. A failed
        // newUserNote shows its message in a dialog and then completes, so one failure does not
        // end the send stream.
        disposables +=
            onSendText(enableSendBtn)
                // Register analytics
                .doOnNext { GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "SEND_REQUEST_MESSAGE", null) }
                // Send
                .withLatestFrom(requestObservable)
                .flatMapCompletable { (text, request) ->
                    requestsRepository
                        .newUserNote(request, text)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { e ->
                            AlertDialog.Builder(context!!)
                                .setMessage(e.localizedMessage)
                                .setPositiveButton(t("ok"), null)
                                .show()
                        }
                        .onErrorComplete()
                }
                .subscribeErrors(TAG, "Send")
    }

    private fun setupSendTextUI() {
        textHint = t("add_comment")
        sendButtonText = t("Label_wdaa_concierge_screen_sendbutton")
    }

    /**************************************************************************
     * Action
     **************************************************************************/

    fun cancelRequest(): Completable {
        // Captured once so the success dialog uses the same activity; the error branch looks
        // activity up again and throws if the fragment has been detached by then.
        val context = activity!!
        val confirmDialog = context.confirmDialog(
            null,
            t("confirm_cancel_request"),
            t("Label_wdaa_yes"),
            t("Label_wdaa_no")
        )
            .subscribeOn(AndroidSchedulers.mainThread())
        val request = requestObservable.firstOrError()
        // The zip waits for both the dialog answer and the first request. A "no" or dismissed
        // answer filters to an empty Maybe, so nothing is cancelled and the returned Completable
        // simply completes.
        return Singles.zip(confirmDialog, request)
            .filter { (confirmation, _) -> confirmation == true }
            .map { (_, request) -> request }
            .observeOn(Schedulers.computation())
            .flatMapSingleElement { request -> requestsRepository.cancelRequest(request).toSingleDefault(request) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // Runs only after repository cancellation succeeded, back on the main thread.
                val builder = AlertDialog.Builder(context)
                    .setMessage(t("cancelled_request"))
                    .setPositiveButton(t("ok"), null)
                builder.show()
            }
            .doOnError { throwable ->
                activity!!.buildOkAlert(
                    t("Label_wdaa_error_occurred_try_later"),
                    if (AppObservables.build.isDebug || AppObservables.isDemo) throwable.toSimpleAlertStr() + "\n\n[" + throwable + "]" else throwable.toSimpleAlertStr()
                ).show()
            }
            .ignoreElement()
    }
}
