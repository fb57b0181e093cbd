/*
 * Orders requests so active ones come first, because true sorts before false.
 */
package com.garreto.blood.home

import com.garreto.blood.core.data.BloodRequest

class ActiveDescendingComparator<T : BloodRequest> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.isActive, a.isActive)
}
