/*
 * ObjectBox entity for one note on a request, with serverId indexed for lookups and the read and
 * creation times stored as ISO text through OffsetDateTimeConverter. The parent request is held in
 * a ToOne relation, which relies on the box store reference in __boxStore.
 */
package com.zalletra.guestassistant.requests

import io.objectbox.BoxStore
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.relation.ToOne
import org.threeten.bp.OffsetDateTime

@Entity
data class Note(@Id var id: Long = 0,
                var requestId: Long = 0,
                @Index var serverId: Long? = null,
                var text: String? = null,
                var wasSentByUser: Boolean? = false,
                var wasRead: Boolean = false,
                @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
                var readOn: OffsetDateTime? = null,
                @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
                var createdOn: OffsetDateTime? = null) {

    /**
     * ObjectBox sets this field when the note is put or read, so the ToOne can resolve its target;
     * it must stay a plain JVM field.
     */
    @JvmField
    @Transient
    @Suppress("KDocMissingDocumentation")
    internal var __boxStore: BoxStore? = null

    /**
     * Made here: without ObjectBox's build plugin nothing else sets it.
     */
    var request: ToOne<Request> = ToOne(this, Note_.request)
}
