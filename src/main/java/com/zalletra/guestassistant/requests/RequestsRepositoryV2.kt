/*
 * Keeps a local ObjectBox cache of guest requests and their notes in step with the requests API,
 * and exposes that cache as Rx streams. Server responses are merged into cached entities, and only
 * changed entities are written back, so the box queries behind each stream re-emit. The shared
 * requests stream runs background refresh loops for as long as it has subscribers. Per-request
 * streams add their own fetches. Note writes go through helpers that recompute the parent
 * request's unread count and latest-note date after the notes are stored. Creating, cancelling and
 * note calls that need the server fail or do nothing while a request has no server id.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.showLogAndTrace
import com.zalletra.app.AppObservables
import com.zalletra.app.UserStatus
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.NiceRequestsApi
import com.zalletra.guestuapi.PagedResults
import com.jakewharton.rx.replayingShare
import io.objectbox.Box
import io.objectbox.kotlin.query
import io.objectbox.rx.observable
import io.objectbox.rx.observableOneByOne
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.Observables
import io.swagger.client.model.ApplicationDTO
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ContentDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.RequestDTO
import io.swagger.client.model.RequestFullDTO
import io.swagger.client.model.RequestItemDTO
import io.swagger.client.model.RequestNoteCreateDTO
import io.swagger.client.model.RequestNoteDTO
import io.swagger.client.model.RequestNoteFullDTO
import io.swagger.client.model.RequestTypeDTO
import org.threeten.bp.OffsetDateTime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The purpose of this Repository is to coordinate Server traffic for requests data operations.
 */
class RequestsRepositoryV2(
		private val web: NiceRequestsApi,
		val requestsBox: Box<Request>,
		val notesBox: Box<Note>,
		userRepository: UserRepositoryInterface
) : RequestsRepository {

	/**
	 * Cold until first subscribed; through replayingShare every subscriber shares one upstream and
	 * gets the last list at once, and the background fetch loops below live only while someone is
	 * subscribed.
	 */
	override val requestsObservable: Observable<List<Request>>

	/**
	 * Finishes with the first user whose status is Registered; each subscription resubscribes to
	 * the user stream, and it errors if that stream completes without one.
	 */
	private val userSingle: Single<User>

	companion object {
		private val TAG = RequestsRepository::class.java.simpleName
	}

	init {
		// Three subscriptions share one query stream, and disposing the emitter disposes all of
		// them together through the CompositeDisposable.
		requestsObservable = Observable.create<List<Request>> { emitter ->
			val disposables = CompositeDisposable()

			// replayingShare lets the three branches below reuse one box subscription instead of
			// opening three.
			val requestsQueryObservable = requestsBox.observeAllSorted().replayingShare()

			// Waits for 5 seconds without box changes before fetching; concatMapCompletable runs
			// one fetch pass at a time, so a pass that writes to the box cannot overlap the next
			// one.
			disposables += requestsQueryObservable.debounce(5, TimeUnit.SECONDS)
					.concatMapCompletable { runMoreFetches(it) }
					.subscribe({}, { emitter.tryOnError(it) })

			// Forwards every cached list to subscribers without any delay.
			disposables += requestsQueryObservable.doOnNext { emitter.onNext(it) }
					.subscribe({}, { emitter.tryOnError(it) })

			// refresh while there are requests and the app is visible and online
			disposables += Observables.combineLatest(
					requestsQueryObservable.map { it.isNotEmpty() },
					AppObservables.system.appVisibleAndOnline) { hasRequests, visibleAndOnline -> hasRequests && visibleAndOnline }
					.distinctUntilChanged()
					.switchMapCompletable { if (it == true) fetchLatest() else Completable.never() }
					.retry(10)
					.subscribe({}, { emitter.tryOnError(it) })

			// Registered last, so disposal also stops the refresh loop started just above.
			emitter.setDisposable(disposables)
		}
				.replayingShare()

		// Filters until registration, so calls that need a user wait rather than run for a guest
		// who is not yet registered.
		userSingle = userRepository
				.userObservable
				.filter { it.status == UserStatus.Registered }
				.firstOrError()
	}

	override fun store(requests: List<Request>) {
		storeRequests(requests)
	}

	/**
	 * Emits once both the request and its notes have been read from the boxes, then again on every
	 * change to either. While subscribed, it also polls the server for the request, if it has a
	 * server id.
	 */
	override fun observeRequestAndNotes(requestId: Long): Observable<Pair<Request, List<Note>>> {
		return Observable.create<Pair<Request, List<Note>>> { emitter ->
			val disposables = CompositeDisposable()

			val requestObservable = requestsBox
					.query { equal(Request_.id, requestId) }
					.observableOneByOne()
			val notesObservable = notesBox
					.query { equal(Note_.requestId, requestId) }
					.observable()

			val tag = TAG
			val msg = "observeRequestAndNotes, observe boxes"

			// combineLatest pairs the newest request with the newest notes list.
			var boxes = Observables.combineLatest(requestObservable, notesObservable)
			if (canLog) {
				boxes = boxes.doOnEach {
					when {
						it.isOnNext -> Log.d(tag, "$msg [Next: ${it.value}]")
						it.isOnError -> Log.d(tag, "$msg [Error: ${it.error}]")
						it.isOnComplete -> Log.v(tag, "$msg [Completed]")
						else -> TODO()
					}
				}
				if (canLog) {
					boxes = boxes.doOnDispose { Log.v(tag, "$msg [Disposed]") }
				}
				if (canLog) {
					boxes = boxes.doOnSubscribe {
						Log.v(tag, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
					}
				}
			}

			// Pairs are delivered on the Android main thread, whatever thread the box notifies on.
			disposables += boxes
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext { emitter.onNext(it) }
					.subscribe({}, { emitter.tryOnError(it) })

			// Only the first emission decides whether to poll; a request with no server id
			// completes here without any polling.
			disposables += requestObservable.firstOrError()
					.filter { it.serverId != null }
					.map { it.serverId!! }
					.flatMapCompletable { serverId ->
						serverIdAutoRefresh(serverId)
					}
					.subscribe({}, { emitter.tryOnError(it) })

			emitter.setDisposable(disposables)
		}
	}

	/**
	 * switchMap drops the timer when the connection goes down and starts a new one when it comes
	 * back, fetching at once (initial delay 0) and then every 15 seconds. switchMapCompletable
	 * cancels a fetch still running when the next tick arrives.
	 */
	private fun serverIdAutoRefresh(serverId: Long): Completable {
		return AppObservables.system.internetConnected
				.switchMap {
					if (it == true) Observable.interval(0, 15, TimeUnit.SECONDS)
					else Observable.never<Long>()
				}
				.switchMapCompletable {
					fetchFullRequestAndNotes(serverId)
				}
	}

	/**
	 * Errors are logged and turned into completion, so one failed poll does not end the polling
	 * chain.
	 */
	private fun fetchFullRequestAndNotes(serverId: Long): Completable {
		return fetchFullRequest(serverId)
				.andThen(fetchNotes(serverId))
				.doOnError { Log.w(TAG, "observeRequestAndNotes, auto refresh Error -> Completing.", it) }
				.onErrorComplete()
	}

	override val uniworldRequestsObservable: Observable<List<Request>>
		get() = requestsBox.query { notNull(Request_.uniworld) }
				.observable()
				.debugLog("UniworldChecker", "observeAllUniworld")

	/**
	 * Fails at once when there is no server id. Otherwise the local note is merged with the
	 * server's reply and written only if the merge changed it.
	 */
	override fun newUserNote(request: Request, text: String): Completable {
		val serverId = request.serverId
		if (serverId == null) return Completable.error(Exception("Request does not have a Server ID."))

		val note = Note(text = text, wasSentByUser = true, createdOn = OffsetDateTime.now())
		note.request.target = request

		return web.createNote(serverId.toInt(), text)
				.doOnSuccess { updateLocal(note, it) }
				.ignoreElement()
	}

	/**
	 * Emits the request on each change and starts one background server fetch on its first
	 * emission.
	 */
	override fun observeRequest(requestId: Long): Observable<Request> {
		return requestsBox
				.query { equal(Request_.id, requestId) }
				.observableOneByOne()
				.doOnNext(fetchOnce(this))
	}

	override fun observeRequestByServerId(serverId: Long): Observable<Request> {
		return requestsBox
				.query { equal(Request_.serverId, serverId) }
				.observableOneByOne()
				.doOnNext(fetchOnce(this))
	}

	/**
	 * The flag is created when the stream is built, not when it is subscribed. Every subscriber of
	 * the returned stream shares it, so later emissions, including the one caused by the fetch's
	 * own write, never fetch again.
	 */
	private fun fetchOnce(owner: RequestsRepositoryV2) =
			AtomicBoolean(false).let { hasRun ->
				Consumer<Request> { if (hasRun.compareAndSet(false, true)) owner.fetchRequest(it) }
			}

	/**
	 * Returns quietly when there is no server id; the result lands in the box rather than in the
	 * caller's stream.
	 */
	private fun fetchRequest(request: Request) {
		val serverId: Long = request.serverId ?: return
		web.get(serverId.toInt())
				.doOnSuccess { updateLocal(it) }
				.subscribeErrors(TAG, "Fetch Request ${request.id} (ServerId:${request.serverId})")
	}

	/**
	 * Each subscription starts a notes fetch. That fetch is not tied to the returned stream, so
	 * disposing the stream does not cancel it.
	 */
	override fun observeNotes(request: Request): Observable<List<Note>> {
		return notesBox
				.query { equal(Note_.requestId, request.id) }
				.observable()
				.doOnSubscribe { observeNotesFetch(request) }
	}

	private fun observeNotesFetch(request: Request) {
		var completable = fetchNotes(request)
		if (canLog) {
			completable = completable.doOnSubscribe {
				Log.v(TAG, "ObserveNotes->fetchNotes [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
			}
		}
		if (canLog) {
			completable = completable.doOnDispose { Log.v(TAG, "ObserveNotes->fetchNotes [Disposed]") }
		}
		// A CompositeException is unpacked so each inner cause is logged with its own stack trace.
		completable.subscribe({}, { throwable: Throwable? ->
					when (throwable) {
						is CompositeException -> {
							Log.w(TAG, "ObserveNotes->fetchNotes: error: ${throwable.message}")
							throwable.exceptions.forEach { e ->
								Log.w(TAG, "  \\--> ObserveNotes->fetchNotes: error ${e.message}", e)
							}
						}
						else -> Log.w(TAG, "ObserveNotes->fetchNotes: error: $throwable", throwable)
					}
				})
	}

	/**
	 * Fetches full details, one after another, only for cached requests that have a server id but
	 * no data. Any error stops that batch but is swallowed, so the notes pass for flagged requests
	 * still runs.
	 */
	private fun runMoreFetches(list: List<Request>): Completable =
			Completable.concat(
					list.filter { it.serverId != null }
							.filter { it.data == null }
							.map { fetchFullRequest(it) }
			)
					.logHttpErrors(TAG, "runMoreFetches")
					.onErrorComplete()
					.andThen(fetchNotes().logHttpErrors(TAG, "runMoreFetches").onErrorComplete())


	/**
	 * Waits for a registered user, creates the request on the server, then merges the server's
	 * reply into the local request.
	 */
	override fun newRequest(request: Request): Completable {
		return userSingle.flatMap { user ->
			// API
			createRemote(request, user)
		}
				.doOnSuccess { updateLocal(request, it) }
				.ignoreElement()
	}

	private fun createRemote(request: Request, user: User): Single<RequestFullDTO> {
		val dto = request.toDTO(user)
		Log.v(TAG, "Creating request: $dto")
		return web.create(dto)
	}

	/**
	 * Stored only locally; with no server id, the server fetches above skip it.
	 */
	override fun newRequestOffline(request: Request): Completable {
		requestsBox.put(request)
		return Completable.complete()
	}

	/**
	 * Merges the user's request list into the box. The shared stream's refresh loop calls this and
	 * retries it up to 10 times.
	 */
	override fun fetchLatest(): Completable {

		return userSingle
				.debugLog(TAG, "fetchLatest")
				.flatMap { listForUser(it) }
				.doOnSuccess { updateLocal(it.data) }
				.ignoreElement()
	}

	private fun listForUser(user: User): Single<PagedResults<RequestDTO>> {
		return web.list(user.entityId, user.serverId)
	}

	override fun cancelRequest(request: Request): Completable {
		val serverId = request.serverId ?: return Completable.error(Throwable("Request does not have a serverId."))

		return web.cancel(serverId.toInt())
				.doOnSuccess { updateLocal(it) }
				.ignoreElement()
	}

	/**
	 * fromCallable defers the box query until subscription time. The flagged requests are then
	 * fetched in order, and the first failure ends the rest.
	 */
	fun fetchNotes(): Completable {
		return Single
				.fromCallable { loadNotesNeedingUpdate() }
				.flatMapCompletable { fetchNotesFor(it) }
	}

	/**
	 * Only requests marked needsNotesUpdate are returned.
	 */
	private fun loadNotesNeedingUpdate(): List<Request> {
		val result = requestsBox.query { equal(Request_.needsNotesUpdate, true) }.find()
		result.forEach { Log.i(TAG, "REQ NEEDS NOTES UDPATE: ${it.serverId} ${it.lastNoteCreatedOn} x ${it.mostRecentCachedNote}") }
		return result
	}

	private fun fetchNotesFor(reqs: List<Request>): CompletableSource =
			Completable.concat(reqs.map { fetchNotes(it) })

	/**
	 * A null count adds 0; for example, counts 2, null and 3 give 5.
	 */
	override fun unreadCount(): Observable<Int> {
		return requestsObservable.map { list -> list.sumBy { it.unreadNotes ?: 0 } }.replayingShare()
	}

	/**
	 * Notes are removed before the requests they point to.
	 */
	override fun clear(): Completable {
		return Completable.fromAction {
			notesBox.removeAll()
			requestsBox.removeAll()
		}
	}

	/**
	 * Only notes not sent by the user and still unread are affected. Without a server id, the
	 * cached notes that also lack a server id are marked read locally. With one, each note is
	 * marked on the server in turn; if there are none, the concat completes at once.
	 */
	override fun markRequestNotesAsRead(request: Request): Completable {
		val serverId = request.serverId

		if (serverId == null) {
			// mark the cached notes as read and update the number of received notes (to let the user see in offline mode.
			return Completable.fromAction {
				request.notes
						.filter { it.wasSentByUser == false && !it.wasRead && it.serverId == null }
						.map { it.copy(wasRead = true, readOn = OffsetDateTime.now()) }
						.let { notesBox.put(it) }
				requestsBox.put(updateLatestNoteDate(updateUnreadCount(request)))
			}
		} else {
			return request.notes
					.filter { it.wasSentByUser == false && !it.wasRead && it.serverId != null }
					.map {
						web.markNoteAsRead(serverId.toInt(), it.serverId!!)
								.doOnSuccess { dto -> updateLocal(it, dto) }
								.ignoreElement()
					}
					.let { Completable.concat(it) }
		}
	}

	override fun refreshRequestByServerId(serverId: Long): Completable {
		return fetchFullRequest(serverId)
	}

	override fun fetchNotes(request: Request): Completable {
		val serverId = request.serverId ?: return Completable.complete()
		return fetchNotes(serverId)
	}

	/**
	 * The action only starts one fetch per cached request and returns. It completes before those
	 * fetches finish, and each of them is retried up to 10 times on its own.
	 */
	override fun fetchLatestNotes(): Completable {
		return Completable.fromAction {
			Log.d("Load_requests_for_the_user", "start loading notes")
			requestsBox.query().build().forEach { request ->
				fetchNotesFirstTime(request).retry(10).subscribe({
					Log.d("Load_requests_for_the_user", "Notes successfully loaded for request.serverId=${request.serverId}")
				}, {
					showLogAndTrace("Load_requests_for_the_user", it)
				})
			}
		}
	}

	private fun fetchNotesFirstTime(request: Request): Completable {
		val serverId = request.serverId
		return if (serverId != null) {
			fetchNotesFirstTime(serverId)
		} else {
			Completable.complete()
		}
	}

	private fun fetchNotesFirstTime(serverId: Long): Completable {
		return web.getAllNotes(serverId.toInt())
				.debugLog("Load_requests_for_the_user", "fetchNotes(serverId=$serverId)")
				.doOnSuccess {
					val request: Request? = requestsBox.query { equal(Request_.serverId, serverId) }.findFirst()
					if (request != null) updateLocalFirstTime(request, dtoNotes = it)
				}.ignoreElement()
	}

	/**
	 * Unlike updateLocal below, this also keeps notes the user sent, so a first load brings the
	 * full conversation.
	 */
	private fun updateLocalFirstTime(request: Request, dtoNotes: List<RequestNoteDTO>) {
			notesBox.store.runInTx {
				// reset drops the cached relation list so it is read again from the box inside the
				// transaction.
				request.notes.reset()
				val currentNotesPerServerId = request.notes.associateBy { it.serverId }
				Log.i("Load_requests_for_the_user", "updateLocalFirstTime(request): ${currentNotesPerServerId.keys}")

				// A server note with no matching cached note is merged from null. Notes whose
				// merge equals the cached one are dropped, so only new or changed notes are
				// written, sorted by server id.
				dtoNotes
						.map { noteDto ->
							currentNotesPerServerId[noteDto.id]
									.merge(noteDto)
									.also {
										it.request.target = request
									}
									.takeIf { it != currentNotesPerServerId[noteDto.id] }
						}
						.filterNotNull()
						.sortedBy { it.serverId }
						.let {
							notesBox.put(it)
						}

				// The request's counters are recomputed after the notes are written, inside the
				// same transaction, so readers see notes and counts together.
				requestsBox.put(updateLatestNoteDate(updateUnreadCount(request)))
			}
	}

	private fun fetchNotes(serverId: Long): Completable {
		return web.getAllNotes(serverId.toInt())
				.debugLog(TAG, "fetchNotes(serverId=$serverId)")
				.doOnSuccess {
					val request: Request? = requestsBox.query { equal(Request_.serverId, serverId) }.findFirst()
					if (request != null) updateLocal(request, dtoNotes = it)
				}.ignoreElement()
	}

	/**
	 * Skips notes the user sent; those are stored from the reply in newUserNote.
	 */
	private fun updateLocal(request: Request, dtoNotes: List<RequestNoteDTO>) {

		notesBox.store.runInTx {
			request.notes.reset()
			val currentNotesPerServerId = request.notes.associateBy { it.serverId }
			Log.i(TAG, "updateLocal(request): ${currentNotesPerServerId.keys}")

			dtoNotes
					.filter { !it.isWasSentByUser }
					.map { noteDto ->
						currentNotesPerServerId[noteDto.id]
								.merge(noteDto)
								.also { it.request.target = request }
								.takeIf { it != currentNotesPerServerId[noteDto.id] }
					}
					.filterNotNull()
					.sortedBy { it.serverId }
					.let {
						logLastNotes("updateLocal request A")
						notesBox.put(it)
						logLastNotes("updateLocal request B")
					}

			requestsBox.put(updateLatestNoteDate(updateUnreadCount(request)))
		}
	}

	/**
	 * Completes without a request when there is no server id.
	 */
	private fun fetchFullRequest(request: Request): Completable {
		val serverId_ = request.serverId
		return if (serverId_ != null) {
			fetchFullRequest(serverId_)
		} else {
			Completable.complete()
		}
	}

	private fun fetchFullRequest(serverId: Long): Completable {
		return web.get(serverId.toInt())
				.doOnSubscribe { Log.d(TAG, "fetchFullRequest: ServerId $serverId") }
				.doOnSuccess { updateLocal(it) }
				.ignoreElement()
	}

	/**
	 * A reply for a server id with no cached request is ignored.
	 */
	private fun updateLocal(dto: RequestFullDTO) {
		requestsBox.query { equal(Request_.serverId, dto.id.toLong()) }.findFirst()?.let {
			updateLocal(it, dto = dto)
		}
	}

	private fun updateLocal(dto: RequestDTO) {
		requestsBox.query { equal(Request_.serverId, dto.id.toLong()) }.findFirst()?.let {
			updateLocal(it, dto = dto)
		}
	}

	fun storeRequests(requests: List<Request>) {
		requestsBox.put(requests)
	}

	/**
	 * Writes only on change, so identical replies do not trigger another query emission and
	 * another fetch.
	 */
	private fun updateLocal(existing: Request, dto: RequestFullDTO) {
		val merge = existing.merge(dto)
		if (merge != existing) requestsBox.put(merge)
	}

	private fun updateLocal(existing: Request, dto: RequestDTO) {
		val merge = existing.merge(dto)
		if (merge != existing) requestsBox.put(merge)
	}

	/**
	 * When the read state changes, the parent request's unread count and latest-note date are
	 * recomputed and stored.
	 */
	private fun updateLocal(existing: Note, noteDto: RequestNoteFullDTO) {
		val merge = existing.merge(noteDto)
		if (merge != existing) {
			notesBox.put(merge)

			if (merge.wasRead != existing.wasRead) {
				requestsBox.put(updateLatestNoteDate(updateUnreadCount(existing.request.target)))
			}
		}
	}

	/**
	 * Counts this request's notes that were not sent by the user and are still unread.
	 */
	private fun updateUnreadCount(request: Request) = request.apply {
		unreadNotes = notesBox
				.query {
					equal(Note_.requestId, this@apply.id)
					equal(Note_.wasSentByUser, false)
					equal(Note_.wasRead, false)
				}
				.count().toInt()
	}

	/**
	 * Sets mostRecentCachedNote to the later of the newest cached note date and lastNoteCreatedOn.
	 * For example, cached notes up to 10:00 and lastNoteCreatedOn 10:05 give 10:05; either one may
	 * be null.
	 */
	private fun updateLatestNoteDate(request: Request): Request = request.apply {
		val latestNoteDate = notesBox
				.query().equal(Note_.requestId, this@apply.id)
				.orderDesc(Note_.createdOn)
				.build()
				.findFirst()
				?.createdOn

		if (latestNoteDate != null
				&& request.lastNoteCreatedOn != null
				&& latestNoteDate.isBefore(request.lastNoteCreatedOn)) {
			"The request lastUpdate is higher than the latest note. Probably the note status changed.".log()
		}

		mostRecentCachedNote = listOfNotNull(latestNoteDate, request.lastNoteCreatedOn).maxOrNull()
	}

	fun String.log() = Log.i(TAG, this)


	/**
	 * Reads every note in the box just to log the last two.
	 */
	private fun logLastNotes(label: String) {
		val notes = notesBox.all
		"$label: ${notes.takeLast(2).joinToString("; ") { it.toString() }}"
				.log()
	}

	/**
	 * Reads all cached requests once and matches each reply by server id. An unmatched reply is
	 * merged from null, and a result is stored unless it equals the existing request.
	 */
	private fun updateLocal(dtos: List<RequestDTO>) {
		val requests = requestsBox.all
		dtos.map { dto ->
			val existing = requests.find { it.serverId == dto.id.toLong() }
			existing.merge(dto)
					.takeIf { it != existing }
		}.filterNotNull().let {
			requestsBox.put(it)
		}
	}

	/**
	 * The platform value follows the build flag, and the request must have a typeId before this
	 * runs.
	 */
	private fun Request.toDTO(user: User): RequestFullDTO {
		return RequestFullDTO()
				.platform(if (AppObservables.build.isGP) RequestFullDTO.PlatformEnum.GUESTUPHONE else RequestFullDTO.PlatformEnum.B2BAPP)
				.mobileOS(RequestFullDTO.MobileOSEnum.ANDROID)
				.chatUser(ChatUserFullDTO().id(user.serverId))
				.sourceApplication(ApplicationDTO().id(user.appId))
				.targetEntity(EntityDTO().id(user.entityId))
				.type(RequestTypeDTO().id(this.typeId!!.toInt()))
				.associatedContent(this.content?.toDTO())
				.requestItems(this.newData?.map { RequestItemDTO().key(it.key).value(it.value).code(it.code) }
						?: emptyList())
	}

	/**
	 * Maps each local content type to the API enum of the same name.
	 */
	private fun RequestContent.toDTO(): ContentDTO {
		return ContentDTO()
				.id(this.id.toInt())
				.type(when (this.type) {
					RequestContentType.GENERIC -> ContentDTO.TypeEnum.GENERIC
					RequestContentType.PLACE -> ContentDTO.TypeEnum.PLACE
					RequestContentType.COLLECTION -> ContentDTO.TypeEnum.COLLECTION
					RequestContentType.EVENT -> ContentDTO.TypeEnum.EVENT
				})
	}

	private fun Note.toDTO() = RequestNoteCreateDTO().text(this.text)
}
