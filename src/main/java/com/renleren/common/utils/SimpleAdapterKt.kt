/*
 * Computes a DiffUtil result between two lists. Items are matched by getId when it is given and by
 * equals otherwise, and their contents are compared with equals.
 */
@file:JvmName("SimpleAdapterKt")

package com.renleren.common.utils

import androidx.recyclerview.widget.DiffUtil

internal fun <T> calculateDiff(oldList: List<T>, newList: List<T>, getId: ((T) -> Long)?): DiffUtil.DiffResult {
    return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val o = oldList[oldItemPosition]
            val o1 = newList[newItemPosition]
            return getId?.let { it(o) == it(o1) } ?: (o == o1)
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        // An item matched by id but unequal by equals is reported as changed.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]

    })
}
