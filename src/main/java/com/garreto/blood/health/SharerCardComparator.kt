package com.garreto.blood.health

/** Orders weights by day, newest first. */
class SharerCardComparator<T> : Comparator<T> {
    /**
     * Comparing b before a reverses the day order. Non-Weight items throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as Weight).day, (a as Weight).day)
}
