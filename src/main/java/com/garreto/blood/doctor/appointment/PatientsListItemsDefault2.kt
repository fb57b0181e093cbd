/*
 * Wraps a per-item key function as one taking a list index, so keys are looked up by position.
 */
package com.garreto.blood.doctor.appointment

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class PatientsListItemsDefault2<ElementType>(
    private val key: Function1<ElementType, Any>,
    private val items: List<ElementType>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * An index outside the list throws from List.get.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
