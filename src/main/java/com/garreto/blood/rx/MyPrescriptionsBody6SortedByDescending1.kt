/*
 * Sorts newest first by comparing b's createdAt before a's, and any element that is not an Rx
 * throws.
 */
package com.garreto.blood.rx

// Orders prescriptions newest first.
class MyPrescriptionsBody6SortedByDescending1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as Rx).createdAt, (a as Rx).createdAt)
    }
}
