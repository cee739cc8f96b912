/*
 * Talks to the end-user server API to register a guest and to update their profile, turning each
 * server reply back into a local User. Both flows build a request DTO from the User through
 * private extension functions and merge the reply into a copy of the User. They then start a
 * background save of that copy without waiting for it, and push stay data through ApiStays before
 * emitting the copy. Empty email values, and empty phone values on registration, go out as
 * placeholder strings, and either placeholder in a reply is mapped back to null. Registration also
 * records the new server id in AppStorage and turns failures into readable errors.
 */
package com.zalletra.guestassistant.user

import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.api.ApplicationDTOSimple
import com.zalletra.api.ChatUserDTOSimple
import com.zalletra.api.ChatUserHistoryRecordDTO
import com.zalletra.api.ChatUserHistoryRecordDTOSimple
import com.zalletra.api.EntityDTOSimple
import com.zalletra.app.AppObservables
import com.zalletra.common.objects.AppStorage
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.CountryIsoCodeToServerId
import com.zalletra.guestassistant.legibleErrorFromHttpException
import com.zalletra.guestassistant.loadVoiceRepoFromChatUserHistoryRecordDTO
import com.zalletra.guestassistant.stays.ApiStays
import com.zalletra.guestassistant.storeUser
import com.zalletra.showLogAndTrace
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.swagger.client.api.EndUsersApi
import io.swagger.client.model.ApplicationDTO
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserUpdateProfileDTO
import io.swagger.client.model.CountryDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.GeoPointDTO
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import java.util.UUID

/**
 * Uses EndUsersApi for the calls and the country converter to turn ISO country codes into server
 * country objects.
 */
class UserRemoteRepositoryV2(private val endUsersApi: EndUsersApi, private val countryConverter: CountryIsoCodeToServerId) : UserRemoteRepository, KoinComponent {


    private val userRepo: UserRepositoryInterface by inject()

    /**
     * Wrapped in defer, so the code check, the UUID assignment and the DTO build run on each
     * subscription. An exception there, such as a missing name or a non-positive entity or app id,
     * is emitted as a plain error and does not pass through legibleErrorFromHttpException at the
     * end of the chain.
     */
    override fun register(user: User): Single<User> = Single.defer {
        // A null code is rejected with IllegalArgumentException. The next line then overwrites the
        // code on the caller's own User object with a new random UUID. toDTO sends that UUID as
        // the code and, outside GP builds, as the device identifier.
        require(user.code != null) { "User Code is null" }
        user.code = UUID.randomUUID().toString()
        // The API yields an observable, and firstOrError keeps only its first reply, failing with
        // NoSuchElementException if it completes empty.
        endUsersApi.endUsersRegister(user.toDTO())
                .subscribeOn(Schedulers.io())
                .firstOrError()
                // Request lifecycle logging, only when logging is enabled
                .let { single ->
                    if (!canLog) single
                    else single
                            .doOnSuccess { Log.d(TAG, "Register [Success: $it]") }
                            .doOnError { Log.d(TAG, "Register [Error: $it]") }
                            .let { if (canLog) it.doOnDispose { Log.v(TAG, "Register [Disposed]") } else it }
                            .let {
                                if (canLog) it.doOnSubscribe {
                                    // Flags subscriptions made on the main thread so they stand
                                    // out in the verbose log.
                                    Log.v(TAG, "Register [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                                } else it
                            }
                }
                .doOnError { Log.w(TAG, "Failed to register $user - ${it.message}") }
                .map {
                    user.copy(code = it.code, accessToken = it.accessToken ?: user.accessToken,
                            serverId = it.id, userId = it.userId.toLong(),
                            name = user.name ?: it.name,
                            email = (it.email ?: user.email).takeIf { it != placeholderEmail },
                            phone = (it.telephone ?: user.phone).takeIf { it != placeholderPhone },
                            sessionId = it.session.id
                    )
                }
                .flatMap { userData ->

                    storeUser(userData)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ Log.d(TAG, "user was stored") }, { showLogAndTrace("AppStorage", it) })

                    // Stores the new server id as text under last_registered_user, synchronously
                    // inside flatMap. The user save just above runs on the io scheduler and is not
                    // awaited, so its failure is only logged and never fails registration.
                    AppStorage.getInstance(CFApp.storedContext).set("last_registered_user", userData.serverId.toString())

                    // Emits the merged user only once the stay update completes, so a stay update
                    // error fails the whole registration.
                    updateStay(userData)
                            .toSingleDefault(userData)
                }

                .onErrorResumeNext { legibleErrorFromHttpException(it).let { Single.error<User>(it) } }
    }

    /**
     * Unlike register, this is not deferred. toUpdateDTO runs as soon as this method is called, so
     * a missing code or name or a non-positive userId throws to the caller instead of being
     * emitted. No scheduler is set here, and errors pass through untranslated.
     */
    override fun updateProfile(user: User): Single<User> = endUsersApi.endUsersUpdateProfile(user.serverId, user.toUpdateDTO()).firstOrError()
            .map {
                // Uses the same merge as register, except that the code and access token stay as
                // they are on the local user.
                user.copy(name = user.name ?: it.name,
                        email = (it.email ?: user.email).takeIf { it != placeholderEmail },
                        phone = (it.telephone ?: user.phone).takeIf { it != placeholderPhone },
                        sessionId = it.session.id, serverId = it.id, userId = it.userId.toLong())
            }
            .flatMap {
                storeUser(it)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ Log.d(TAG, "user was stored") }, { showLogAndTrace("AppStorage", it) })
                // As in register, the save is fire-and-forget and the user is emitted only after
                // updateStay completes.
                updateStay(it).toSingleDefault(it)
            }

    private fun getUserData(chatUserId: Long,sessionId: Long?): Single<ChatUserHistoryRecordDTO> {


        return ApiStays().getEndUserData(chatUserId,sessionId)

    }

    /**
     * Sends booking details for the user's current session through ApiStays, with a null room sent
     * as an empty string.
     */
    private fun updateStay(userData: User): Completable {
        val roomInfo = userData.room ?: ""
        val userId = userData.serverId
        val pmsAccountId = userData.accountId

        // Users whose PMS account id is null or empty skip the call, and the Completable finishes
        // at once.
        if (pmsAccountId == null || pmsAccountId.isEmpty()) return Completable.complete()

        // Check-in and check-out are moved to UTC, cut to whole seconds and written as ISO
        // date-times, so a time of 14:30:15.5 at +01:00 goes out as 13:30:15Z.
        return ApiStays().updateStay(userId, userData.sessionId, ChatUserHistoryRecordDTOSimple(
                id = userData.sessionId,
                application = ApplicationDTOSimple(userData.appId),
                hospitality = EntityDTOSimple(userData.entityId),
                client = ChatUserDTOSimple(userId),
                checkInDate = userData.checkInDate?.withOffsetSameInstant(ZoneOffset.UTC)?.truncatedTo(ChronoUnit.SECONDS)?.format(DateTimeFormatter.ISO_DATE_TIME),
                checkOutDate = userData.checkOutDate?.withOffsetSameInstant(ZoneOffset.UTC)?.truncatedTo(ChronoUnit.SECONDS)?.format(DateTimeFormatter.ISO_DATE_TIME),
                room = roomInfo,
                reservationNumber = userData.reservationNumber,
                pmsAccountId = pmsAccountId,
                deviceIdentifier = when {
                    // GP builds identify the device by gpId with "ZalleTraPhone" replaced by "GP".
                    // Other builds use the user's code.
                    AppObservables.build.isGP -> AppObservables.gpId.replace("ZalleTraPhone", "GP") //!B2B
                    else -> userData.code ?: ""
                },
                guestLastName = userData.guestLastName
        )).map {
            // The returned stay record starts the voice repository load, which is subscribed but
            // not awaited. ignoreElement then drops the record, so callers only see completion or
            // the stay call's error.
            loadVoiceRepoFromChatUserHistoryRecordDTO(it).subscribe()
        }.ignoreElement()
    }


    /**
     * Builds the registration request. A zero serverId and a non-positive userId are sent as null,
     * while a missing code or name, or a non-positive entity or app id, throws. A blank email or
     * phone becomes its placeholder, a missing check-in location is sent as 0.0, 0.0, and the
     * platform is GUESTUPHONE on GP builds and B2BAPP otherwise.
     */
    private fun User.toDTO() = ChatUserFullDTO()
            .id(serverId.takeIf { it != 0L })
            .userId(userId?.takeIf { it > 0 }?.toInt())
            .code(requireNotNull(code) { "Code is null!" })
            .isDemo(isDemo)
            .name(requireNotNull(name) { "Name is null!" })
            .email(email?.trim().takeIf { it?.isNotEmpty() == true } ?: placeholderEmail)
            .telephone(phone?.trim()?.takeIf { it?.isNotEmpty() == true } ?: placeholderPhone)
            .country(countryIsoCode?.let { convertCountry(it) })
            .session(io.swagger.client.model.ChatUserHistoryRecordDTO()
                    .hospitality(EntityDTO().id(entityId.takeIf { it > 0 } ?: throw IllegalArgumentException("Entity ID [$entityId] is not valid!")))
                    .application(ApplicationDTO().id(appId.takeIf { it > 0 } ?: throw IllegalArgumentException("AppId [$appId] is not valid!")))
                    .platform(if (AppObservables.build.isGP) io.swagger.client.model.ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE
                    else io.swagger.client.model.ChatUserHistoryRecordDTO.PlatformEnum.B2BAPP)
                    .mobileOS(io.swagger.client.model.ChatUserHistoryRecordDTO.MobileOSEnum.ANDROID)
                    .coordinates(checkinLocation?.let { loc -> loc.let { (lat, lng) -> GeoPointDTO().latitude(lat).longitude(lng) } }
                            ?: Coord(CFLocation(0.0, 0.0)).let { loc -> loc.let { (lat, lng) -> GeoPointDTO().latitude(lat).longitude(lng) } })
                    .checkInDate(checkInDate)
                    .checkOutDate(checkOutDate)
                    .room(room)
                    .reservationNumber(reservationNumber)
                    .pmsAccountId(accountId)
                    .guestLastName(guestLastName)
                    .deviceIdentifier(when {
                        AppObservables.build.isGP -> AppObservables.gpId.replace("ZalleTraPhone", "GP") //!B2B
                        else -> code // tem que ser um uuid
                    }))
            .languageCode(language)

    private fun User.toSession() = io.swagger.client.model.ChatUserHistoryRecordDTO()
            .hospitality(EntityDTO().id(entityId.takeIf { it > 0 } ?: throw IllegalArgumentException("Entity ID [$entityId] is not valid!")))
            .application(ApplicationDTO().id(appId.takeIf { it > 0 } ?: throw IllegalArgumentException("AppId [$appId] is not valid!")))
            .platform(if (AppObservables.build.isGP) io.swagger.client.model.ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE
            else io.swagger.client.model.ChatUserHistoryRecordDTO.PlatformEnum.B2BAPP)
            .mobileOS(io.swagger.client.model.ChatUserHistoryRecordDTO.MobileOSEnum.ANDROID)
            .coordinates(checkinLocation?.let { loc -> loc.let { (lat, lng) -> GeoPointDTO().latitude(lat).longitude(lng) } }
                    ?: Coord(CFLocation(0.0, 0.0)).let { loc -> loc.let { (lat, lng) -> GeoPointDTO().latitude(lat).longitude(lng) } })
            .checkInDate(checkInDate)
            .checkOutDate(checkOutDate)
            .room(room)
            .reservationNumber(reservationNumber)
            .pmsAccountId(accountId)
            .guestLastName(guestLastName)
            .deviceIdentifier(when {
                AppObservables.build.isGP -> AppObservables.gpId.replace("ZalleTraPhone", "GP") //!B2B
                else -> code // tem que ser um uuid
            })

    /**
     * Builds the profile update request for the user's server id. userId must convert to a
     * positive Int, or IllegalArgumentException is thrown. Email follows the placeholder rule
     * while the phone is sent as stored, and a null country code sends no country.
     */
    private fun User.toUpdateDTO() = ChatUserUpdateProfileDTO()
            .chatUserId(serverId)
            .userId(userId.toInt().takeIf { it > 0 } ?: throw IllegalArgumentException("UserID is not set!"))
            .code(requireNotNull(code) { "Code is null!" })
            .name(requireNotNull(name) { "Name is null!" })
            .email(email?.trim().takeIf { it?.isNotEmpty() == true } ?: placeholderEmail)
            .telephone(phone)
            .country(countryIsoCode?.let { convertCountry(it) })
            .languageCode(language)

    /**
     * Returns null for a null code, and otherwise whatever the converter gives for that ISO code.
     */
    private fun convertCountry(countryIsoCode: String?): CountryDTO? = countryIsoCode?.let { countryConverter.countryDTO(it) }

    companion object {
        private val TAG = UserRemoteRepositoryV2::class.java.simpleName
        /**
         * Sent in place of an empty email or phone, and mapped back to null when a reply carries
         * them in register and updateProfile.
         */
        const val placeholderEmail = "no_email@no.email"
        const val placeholderPhone = "00000000"
    }
}
