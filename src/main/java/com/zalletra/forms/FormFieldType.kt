/*
 * Closed set of input kinds for a form field, so a when over FormFieldType can be exhaustive. Most
 * kinds are stateless singletons, while checkbox, select, quantity and table-number kinds carry
 * their own data and compare by identity.
 */
package com.zalletra.forms

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

sealed class FormFieldType {
    object NAME : FormFieldType()
    object TEXT : FormFieldType()
    object PASSWORD : FormFieldType()
    object ROOM_NUMBER : FormFieldType()
    object RESERVATION : FormFieldType()
    object LONG_TEXT : FormFieldType()
    object NUMBER : FormFieldType()
    object CC_EXPIRATION : FormFieldType()
    object PHONE : FormFieldType()
    object EMAIL : FormFieldType()
    object URL : FormFieldType()
    object DATE : FormFieldType()
    object ANY_DATE : FormFieldType()
    object START_DATE : FormFieldType()
    object END_DATE : FormFieldType()
    object TIME : FormFieldType()
    class CHECKBOX(val params: List<Any>) : FormFieldType()
    /**
     * loader defaults to null, so a select can be built from options alone.
     */
    class SELECT(val options: List<Any>, val loader: Single<List<Any>>? = null) : FormFieldType()
    /**
     * The default bounds allow any quantity from 0 up to Int.MAX_VALUE.
     */
    class QUANTITY(val min: Int = 0, val max: Int = Int.MAX_VALUE) : FormFieldType()
    object COUNTRY : FormFieldType()
    class TABLE_NUMBER(val key: String, val variableToTrack: PublishSubject<String>, val buttonLabel: String) : FormFieldType()
    object OTHER_CLIENTS : FormFieldType()
    object RATING : FormFieldType()
}
