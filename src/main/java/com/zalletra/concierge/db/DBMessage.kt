/*
 * Stores one chat message as an OrmLite row in the Messages table, and the row can save itself
 * through BaseDaoEnabled. A message created locally stays pending until updateFromServer copies in
 * the server's id, date and type and writes the row back. The display date and the log text are
 * both built from the stored fields.
 */
package com.zalletra.concierge.db

import com.zalletra.util.TimeUtils
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import java.util.Date

@DatabaseTable(tableName = "Messages")
data class DBMessage(
    @DatabaseField(generatedId = true) val id: Long? = null,
    @DatabaseField var serverId: Long = 0,
    @DatabaseField val message: String? = null,
    @DatabaseField val messageState: Int = 0,
    @DatabaseField val messageUserId: Int = 0,
    @DatabaseField val messageUserName: String? = null,
    @DatabaseField var messageType: Int = 0,
    @DatabaseField val messagingUserState: Int = 0,
    @DatabaseField val deviceIdentifier: String? = null,
    @DatabaseField val entityId: Int = 0,
    @DatabaseField val isFromUser: Boolean = false, //true if it is a guest message
    @DatabaseField var serverDate: String? = null,
    @DatabaseField var messageDate: Long = 0L,
    @DatabaseField val hasClarice: Boolean = false,
    @DatabaseField var isPending: Boolean = false


) : BaseDaoEnabled<DBMessage, Long>() {


    /**
     * Defined as the negation of isFromUser, so every message counts as exactly one of the two.
     */
    val isFromServer: Boolean get() = !isFromUser

    @Throws(SQLException::class)
    fun updateFromServer(serverId:Long,serverDate:String?, messageType:Int):Int
    {
        this.isPending = false
        this.serverId = serverId
        this.serverDate = serverDate
        // messageDate becomes 0L both when serverDate is null and when parseISO8601 yields no
        // date.
        this.messageDate = serverDate?.let {
            val date =TimeUtils.parseISO8601(it)
            date?.time ?: 0L
        } ?: 0L

        this.messageType = messageType
        // Returns the number of rows changed, as reported by the DAO update.
        return this.update()
    }

    /**
     * Computed once, on first read, from messageDate, so a later updateFromServer does not refresh
     * it. The Transient delegate keeps the cached value out of serialization.
     */
    @delegate:Transient
    val formattedDate: String by lazy { TimeUtils.getFormattedDateTime(Date(messageDate).time, true) }


    override fun toString(): String {
        var message = message?.run {
            // A 50-character message becomes its first 37 characters plus "...", 40 in all. A
            // message of 40 characters or fewer is kept whole.
            if (length > 40)
                take(37) + "..."
            else
                this
        }
        return "DBMessage(${id} @ $serverDate '$message')"
    }
}
