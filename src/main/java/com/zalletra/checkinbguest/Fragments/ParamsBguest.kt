/*
 * Groups string keys for tenant, salt, last name and reservation data, plus integer status codes.
 */
package com.zalletra.checkinbguest.Fragments

class ParamsBguest {


    companion object {
        const val TENANT_ID = "TENANT_ID"
        const val SALT= "SALT"
        const val LAST_NAME = "LAST_NAME"
        const val RESERVATION_NUMBER = "RESERVATION_NUMBER"
        const val RESERVATION_OBJECT = "RESERVATION_OBJECT"
        /**
         * Status codes are distinct consecutive integers from 1 to 5; none uses 0.
         */
        const val Available = 1
        const val CheckInOnlineCreated = 2
        const val CheckInFrontDeskCreated = 3
        const val NotAvailable = 4
        const val CheckedIn = 5
    }
}
