/*
 * Shares one PublishSubject of strings, keyed "Table_Number", across the whole process.
 */
package com.zalletra

import io.reactivex.subjects.PublishSubject

class QrScanVariables {
    companion object {
        val items = mapOf("Table_Number" to PublishSubject.create<String>())
    }
}
