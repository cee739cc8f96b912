/*
 * Uses each row's itemId, which may be null, as its id.
 */
package com.zalletra.stays

internal object RowItemIdSelector : (StaysRowVM) -> Long? {
    override fun invoke(row: StaysRowVM): Long? {
        return row.itemId
    }
}
