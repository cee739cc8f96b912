/*
 * Extends RouteCore's DatabaseHelper so the app's own ORMLite table classes join the inherited
 * ones, and gives static access to the helper and to runtime-exception DAOs for four of those
 * classes, all obtained through BaseDatabase.
 */
package com.zalletra.services

import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.misc.BaseDaoEnabled
import com.renleren.common.BaseDatabase
import pt.beware.RouteCore.DatabaseHelper

/**
 * The app's database: RouteCore's tables plus the app's own (configuration, entity and what
 * belongs to it). Set as [BaseDatabase.DBClass] at start.
 */
class AppDatabaseHelper : DatabaseHelper() {

    /**
     * The parent's classes come first and the app's eight classes are appended after them, so
     * every inherited table class stays in the list.
     */
    override fun getClassList(): List<Class<out BaseDaoEnabled<*, *>>> =
            super.getClassList() + listOf(
                    Configuration::class.java,
                    RequestType::class.java,
                    RatingTypes::class.java,
                    Entity::class.java,
                    Contact::class.java,
                    Facility::class.java,
                    Service::class.java,
                    EntityRequest::class.java
            )

    companion object {
        // Throws IllegalStateException when BaseDatabase holds no helper or one of another class,
        // since the safe cast then yields null.
        @JvmStatic
        fun getHelper(): AppDatabaseHelper = BaseDatabase.getHelper() as? AppDatabaseHelper
                ?: throw IllegalStateException("BaseDatabase.DBClass is not AppDatabaseHelper")

        // Each getter goes through BaseDatabase.getRTDao; a RuntimeExceptionDao rethrows SQL
        // errors as unchecked exceptions, so callers need no checked-exception handling.
        @JvmStatic
        fun getContactDao(): RuntimeExceptionDao<Contact, Int> = BaseDatabase.getRTDao(Contact::class.java)

        @JvmStatic
        fun getFacilityDao(): RuntimeExceptionDao<Facility, Int> = BaseDatabase.getRTDao(Facility::class.java)

        @JvmStatic
        fun getServicesDao(): RuntimeExceptionDao<Service, Int> = BaseDatabase.getRTDao(Service::class.java)

        @JvmStatic
        fun getEntityRequestsDao(): RuntimeExceptionDao<EntityRequest, Int> = BaseDatabase.getRTDao(EntityRequest::class.java)
    }
}
