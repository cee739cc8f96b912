/*
 * Declares what a form rendered into views offers: its values as maps, the submit button, a submit
 * observable, and getters for common fields.
 */
package com.zalletra.forms

import android.view.ViewGroup
import android.widget.Button
import io.reactivex.Observable

interface FormToViewsInterface {
    val rootView : ViewGroup
    fun toKeyValueMap(): Map<String, String>
    fun toKeyAnyValueMap(): Map<String, Any>
    /**
     * Calls transformer with each field's key, value and view, and returns the results as a list.
     */
    fun <T> transformFields(transformer: (key: String, value: String, view: Any?) -> T): List<T>
    val labelsOfUserFields: List<String>
    var submitObservable: Observable<List<FormFieldWithViews>>
    val submitButton: Button
    fun submit() : Boolean
    /** Getters **/
    val name: String
    val phone: String
    val email: String
    val reservation: String
    val  roomNumber: String
    var showsLoading:ButtonState

}
