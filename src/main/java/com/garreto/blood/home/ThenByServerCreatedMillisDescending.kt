/*
 * Adds a tiebreak to another comparator: when that comparator finds two requests equal, the one
 * with the larger serverCreatedMillis sorts first.
 */
package com.garreto.blood.home

import com.garreto.blood.core.data.BloodRequest

class ThenByServerCreatedMillisDescending<T : BloodRequest>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val cmp = previous.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(b.serverCreatedMillis, a.serverCreatedMillis)
    }
}
