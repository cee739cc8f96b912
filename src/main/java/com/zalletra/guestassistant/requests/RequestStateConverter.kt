/*
 * Stores a RequestState in ObjectBox as its server string and reads it back through fromValue.
 */
package com.zalletra.guestassistant.requests

import io.objectbox.converter.PropertyConverter

class RequestStateConverter : PropertyConverter<RequestState, String> {
    override fun convertToDatabaseValue(entityProperty: RequestState?) = entityProperty?.value

    override fun convertToEntityProperty(databaseValue: String?) = RequestState.fromValue(databaseValue)
}
