/*
 * Orders newest first: every element must be a LabOrder, with createdAt compared in reverse.
 */
package com.garreto.blood.lab

import com.garreto.blood.rx.LabOrder

import java.util.Comparator

internal class CreatedAtDescendingAlt<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as LabOrder).createdAt, (a as LabOrder).createdAt)
}
