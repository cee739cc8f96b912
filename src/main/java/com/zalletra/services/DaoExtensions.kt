/*
 * Adds bulk-write helpers to ORMLite's RuntimeExceptionDao. store replaces a table's whole
 * contents with a list, and deleteOthers keeps only the row matching one id. Both log any
 * SQLException and swallow it.
 */
package com.zalletra.services

import com.renleren.common.utils.Id
import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.Log
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException

fun <T : Any> RuntimeExceptionDao<T, Int>.store(items: List<T>) {
    try {
        // Deleting every row and the object cache first leaves the table holding exactly items; an
        // empty list leaves it empty.
        deleteBuilder().delete()
        clearObjectCache()
        callBatchTasks {
            items.forEach {
                // The hook runs just before create, so normalized fields such as Contact.type are
                // the values persisted.
                if (it is JSONDeserializable) it.afterDeserialization()
                Log.v(tableName, "Storing $it")
                create(it)
            }
        }
    } catch (e: SQLException) {
        Log.w(tableName, e)
    }
}

fun <ID, T : Id<ID>> RuntimeExceptionDao<T, ID>.deleteOthers(ent: T) {
    try {
        deleteBuilder().apply {
            where().ne("id", ent.id)
        }.delete()
    } catch (e: SQLException) {
        Log.e(tableName, "${e.message}", e)
    }
}
