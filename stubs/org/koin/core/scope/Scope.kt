// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the scope a request
// names. The project's requests pass it through (always null or unused); no definition here is
// scoped, so resolution does not depend on it.
package org.koin.core.scope

class Scope(val id: String) {
    override fun toString() = "Scope[$id]"
}
