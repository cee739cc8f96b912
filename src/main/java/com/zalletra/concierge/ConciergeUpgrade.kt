/*
 * Moves a guest stored by OldConcierge into the user repository. maybeUpgradeConcierge starts the
 * move and logs any error. upgradeConcierge waits for EntityConfig to report a Loaded status, then
 * builds a User from the old fields plus the app and entity ids. It registers that user through a
 * UserRepositoryInterface taken from Koin. It clears the old data only after registration
 * completes.
 */
package com.zalletra.concierge

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.functions.Functions
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.StandAloneContext

fun upgradeConcierge(): Completable {
    val oldConcierge = OldConcierge()

    // With no stored name there is nothing to move, so the call completes at once without waiting
    // on EntityConfig or touching Koin.
    if (oldConcierge.conciergeUserName == null) {
        return Completable.complete()
    }

    // firstOrError skips statuses until the first Loaded one; if the stream ends before any
    // arrives, the chain fails and the old data is kept.
    var loaded = EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
    // Each stage gets numbered log tags ("2", "3", "4") so the log shows which step succeeded,
    // failed or was disposed.
    if (canLog) {
        loaded = loaded
                .doOnSuccess { Log.d("UpgradeConcierge", "2 [Success: $it]") }
                .doOnError { Log.d("UpgradeConcierge", "2 [Error: $it]") }
        if (canLog) {
            loaded = loaded.doOnDispose { Log.v("UpgradeConcierge", "2 [Disposed]") }
        }
        if (canLog) {
            loaded = loaded.doOnSubscribe {
                Log.v("UpgradeConcierge", "2 [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
    }

    // user
    var user = loaded.map { it.toUser(oldConcierge) }
    if (canLog) {
        user = user
                .doOnSuccess { Log.d("UpgradeConcierge", "3 [Success: $it]") }
                .doOnError { Log.d("UpgradeConcierge", "3 [Error: $it]") }
        if (canLog) {
            user = user.doOnDispose { Log.v("UpgradeConcierge", "3 [Disposed]") }
        }
        if (canLog) {
            user = user.doOnSubscribe {
                Log.v("UpgradeConcierge", "3 [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
    }

    var register = user.flatMapCompletable { registerUser(it) }
    if (canLog) {
        register = register
                .doOnComplete { Log.d("UpgradeConcierge", "4 [Completed]") }
                .doOnError { Log.d("UpgradeConcierge", "4 [Error: $it]") }
        if (canLog) {
            register = register.doOnDispose { Log.v("UpgradeConcierge", "4 [Disposed]") }
        }
        if (canLog) {
            register = register.doOnSubscribe {
                Log.v("UpgradeConcierge", "4 [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
    }

    // reset runs only on completion, so a failed registration leaves the old guest data in place.
    return register.doOnComplete { oldConcierge.reset() }
}

/**
 * checkinLocation is always Coord(0.0, 0.0); the other guest fields are copied from OldConcierge
 * as they are.
 */
private fun EntityConfig.Status.Loaded.toUser(oldConcierge: OldConcierge) = User(
        appId = appId,
        entityId = entity.id.toLong(),

        code = oldConcierge.conciergeUserCode,
        name = oldConcierge.conciergeUserName,
        email = oldConcierge.email,
        phone = oldConcierge.phoneNumber,
        checkinLocation = Coord(0.0, 0.0),
        room = oldConcierge.roomNumber
)

private fun registerUser(user: User): Completable {
    // The repository is resolved from the global Koin registry with an empty name and no scope, so
    // Koin must already be started when registration runs.
    val koinContext = StandAloneContext.getKoin().koinContext
    val scope: Scope? = null
    val userRepository: UserRepositoryInterface = koinContext.instanceRegistry.resolve(
            InstanceRequest("", UserRepositoryInterface::class, scope, emptyParameterDefinition()))

    return userRepository
            .register(user)
}

fun maybeUpgradeConcierge(previousVersion: Int) {
    // Only callers passing a previous version of 859 or lower run the migration; others return
    // without doing anything.
    if (previousVersion <= 859) {
        var completable = upgradeConcierge()
        if (canLog) {
            completable = completable.doOnSubscribe {
                Log.v("UpgradeConcierge", "Upgrade [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            completable = completable.doOnDispose { Log.v("UpgradeConcierge", "Upgrade [Disposed]") }
        }
        // Success does nothing and failures are only logged; a CompositeException logs its summary
        // and then each inner exception on its own line.
        completable.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
            if (e is CompositeException) {
                Log.w("UpgradeConcierge", "Upgrade: error: ${e.message}")
                for (inner in e.exceptions) {
                    Log.w("UpgradeConcierge", "  \\--> Upgrade: error ${inner.message}", inner)
                }
            } else {
                Log.w("UpgradeConcierge", "Upgrade: error: $e", e)
            }
        })
    }
}
