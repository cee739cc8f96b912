/*
 * Keeps a single Entity cached in memory and in the local database, refreshes it from the API, and
 * tells listeners about each change. Both entityV2 and fetchEntity take the API payload, store its
 * translations and persist the entity through storeEntity, which prunes every other Entity row.
 * They then update the cache field and emit it through the deprecated subject and EntityConfig
 * before starting the multimedia downloads. getEntity falls back to the first stored row when the
 * cache is empty; clear empties the cache and emits null.
 */
package com.zalletra.services

import bolts.Task
import com.renleren.common.BaseDatabase
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UnitUtils
import com.zalletra.app.EntityConfig
import com.zalletra.app.IEntity
import com.zalletra.common.Registry
import de.greenrobot.event.EventBus
import io.reactivex.subjects.BehaviorSubject
import java.sql.SQLException
import pt.beware.common.Localization
import pt.beware.common.TranslationsJSON

object EntityRepository {

    /**
     * Still fed by emitEntity, so a new subscriber gets the latest value replayed, including null
     * after clear.
     */
    @Deprecated("Use EntityConfig")
    @Suppress("DEPRECATION")
    var subject: BehaviorSubject<Result<Entity?>> = BehaviorSubject.create()

    private val TAG = EntityRepository::class.java.simpleName
    /**
     * Shared by the fetch paths, getEntity and clear; null means nothing is loaded yet or the
     * entity was cleared.
     */
    internal var entity: Entity? = null

    class EntityData : JSONDeserializable {
        var entity: Entity? = null
        var translations: TranslationsJSON? = null
        /**
         * Assumes the payload carried an entity; if it is missing, deserialization fails here.
         */
        override fun afterDeserialization() {
            entity!!.onFromJson()
        }
    }

    val entityV2: Task<Entity> get() = API.getEntity().onSuccess {
        val result = it.result as EntityData
        val entity = result.entity
        val id = entity?.id
        Log.d("ENTITY", "GOT ENTITY ${entity?.appId} / $id FROM SERVER")
        result.translations!!.store()
        // Update metrics system used
        UnitUtils.setDefaultSystem(entity!!.measurementSystem)

        // Store in the database
        storeEntity(entity)

        this.entity = entity

        emitEntity(entity)

        entity.downloadMultimedias()
        Log.d("ENTITY", "FINISHED PROCESSING ENTITY")
        entity
    }

    @Suppress("DEPRECATION")
    private fun emitEntity(entity: Entity?) {
        subject.onNext(Result.success(entity))
        EntityConfig.entityDataLoaded(entity as IEntity?)
    }

    /**
     * Builds a fingerprint from the background and logo fields, e.g. a new logoSC value gives a
     * different string, so fetchEntity posts the entity on the EventBus.
     */
    private fun getEntityData(e: Entity?) = if (e == null) "" else "${e.multimediaBackground}${e.logoBC}${e.logoSC}"

    // region Public

    fun fetchEntity(): Task<Entity> {
        // reset the cached entity if the database no longer has any
        if (BaseDatabase.getRTDao(Entity::class.java).countOf() <= 0 && entity != null) {
            // Drops a cache that the emptied table no longer backs, so the snapshot below and
            // listeners do not see a stale entity.
            entity = null
            emitEntity(null)
        }
        val entityData = getEntityData(entity)

        return API.getEntity().onSuccess {
            val result = it.result as EntityData?
            if (result == null) {
                CodeUtils.toast("NO ENTITY FROM JSON")
                throw RuntimeException("NO ENTITY FROM JSON")
            }
            val entity = result.entity
            // Translations under this tag are removed before the new ones are stored, then trimmed
            // to the configured languages, so languages the server drops do not linger.
            Localization.deleteTranslationsForConnection(TAG)
            result.translations!!.store(TAG)
            result.translations!!.retainLanguages(LocalizationUtils.Lang.toCodeList(ConfigurationManager.getConfiguration()!!.langs))

            // A previously cached non-null locationNameCode replaces the value from the payload,
            // so it survives the refresh.
            val e = this.entity
            if (e != null) {
                if (e.locationNameCode != null) {
                    entity!!.locationNameCode = e.locationNameCode
                }
            }

            storeEntity(entity)

            this.entity = entity

            emitEntity(entity)


            UnitUtils.setDefaultSystem(entity!!.measurementSystem?.trim()?.takeIf(String::isNotEmpty))

            // Detect if changed, regardless of cause
            if (entityData != getEntityData(this.entity)) {
                EventBus.getDefault().post(this.entity)
            }

            Log.put(TAG, "Entity", this.entity!!.toString())

            this.entity!!.downloadMultimedias()
            this.entity

        }.continueWith { if (TaskUtils.hasErrors(TAG, "Error requesting Entity", it)) throw it.error else it.result as Entity?  }

    }

    /**
     * Synchronized so that concurrent calls cannot interleave their write-then-prune steps.
     */
    @Synchronized
    private fun storeEntity(entity: Entity?) {
        Log.d("ENTITY", "STORE ENTITY")
        val dao = BaseDatabase.getRTDao(Entity::class.java)
        dao.createOrUpdate(entity)

        try {
            // Deletes every row whose id differs, leaving only this entity; a SQL failure is
            // logged and the child saves still run.
            val deleteBuilder = dao.deleteBuilder()
            val where = deleteBuilder.where()
            where.ne("id", entity!!.id)
            deleteBuilder.delete()
        } catch (e: SQLException) {
            Log.e(TAG, "" + e.message, e)
        }

        // Children are saved once the entity row exists; the closing refresh reloads the entity
        // from the database.
        entity!!.saveContacts()
        entity.saveFacilities()
        entity.saveServices()
        entity.saveEntityRequests()

        dao.refresh(entity)
    }

    fun getLocations(mEntity: Entity): List<Location> {
        val showContinents = mEntity.showContinents()
        val showCountries = mEntity.showCountries()
        // Picks the broadest level the entity allows: 0 when continents are shown, 1 for
        // countries, otherwise 2.
        val level = if (showContinents) 0 else if (showCountries) 1 else 2

        val locations = Location.getAllAtLevel(level)

        return cleanAndSortLocations(locations)
    }

    /**
     * Locations whose entityCount is zero or below are dropped.
     */
    private fun cleanAndSortLocations(locations: List<Location>): List<Location> =
            locations.filter { it.entityCount > 0 } //filter empties
                    .sorted() //now Locations are comparable
    // endregion

    fun clear() {
        entity = null
        emitEntity(null)
    }

    /**
     * On a cache miss, loads the first stored row; a RuntimeException caused by SQLException
     * recreates the database and yields null. Every call, cache hit included, resets the unit
     * system (METRIC when null) and emits the result.
     */
    @JvmStatic
    fun getEntity(): Entity? = entity
            ?: (try {
                BaseDatabase.getRTDao(Entity::class.java).queryForAll()
            } catch (e: RuntimeException) {
                if (e.cause is SQLException) AppDatabaseHelper.getHelper().recreateDatabase()
                null
            })?.firstOrNull().also { entity = it }
                    .also { UnitUtils.setDefaultSystem(it?.measurementSystem ?: UnitUtils.System.METRIC.name) }
                    .also { emitEntity(entity) }

    /**
     * Skips the database while no database class is set or the app id is null or 0, and turns any
     * exception from getEntity into a logged null.
     */
    fun tryGetEntity(): Entity? =
            if (BaseDatabase.DBClass == null || Registry.appId == null || Registry.appId == 0) null
            else try {
                getEntity()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to get entity. Returning NULL. ${e.message}"); null
            }


}
