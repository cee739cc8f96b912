/*
 * Holds a registration result of id, user name and user code; the setters are private, so code
 * outside the class can only read them.
 */
package com.zalletra.concierge.pojos

class RegisterRes {
    var id: Int = 0
        private set
    var userName: String? = null
        private set
    var userCode: String? = null
        private set

    override fun toString(): String {
        return "RegisterRes{" +
                "id=" + id +
                ", userName='" + userName + '\''.toString() +
                ", userCode='" + userCode + '\''.toString() +
                '}'.toString()
    }
}
