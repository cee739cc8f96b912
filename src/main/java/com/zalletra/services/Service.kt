/*
 * Maps rows of the services table to objects, turning the stored summary and description codes
 * into text through t on each read.
 */
package com.zalletra.services

import com.zalletra.app.t
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "services")
data class Service (
    @DatabaseField(id=true)
    var id: Int = 0,

    @DatabaseField
    private var summaryCode: String? = null,

    @DatabaseField
    private var descriptionCode: String? = null,

    @DatabaseField(foreign = true)
    @Transient
    var entity: Entity? = null,

    @DatabaseField
    var multimedia: String? = null

): BaseDaoEnabled <Service, Int>() {

    /**
     * Computed on every read, not stored; a null code goes to t unchanged.
     */
    val summary : String?
        get() = t.invoke (summaryCode)

    val description : String?
        get() = t.invoke (descriptionCode)

    /**
     * Shows only the id instead of the data-class listing of every field.
     */
    override fun toString(): String = "Entity.Service(id=$id)"

}
