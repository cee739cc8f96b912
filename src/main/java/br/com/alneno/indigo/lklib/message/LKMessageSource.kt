/*
 * Lists seven message origins, including half variants of server, user and admin.
 */
package br.com.alneno.indigo.lklib.message

enum class LKMessageSource {

    SERVER,
    USER,
    ADMIN,
    PUBLIC,
    HALF_SERVER,
    HALF_USER,
    HALF_ADMIN

}
