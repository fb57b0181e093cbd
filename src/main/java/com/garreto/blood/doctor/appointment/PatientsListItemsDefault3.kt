/*
 * Wraps a per-item contentType function as one taking a list index; null results pass through
 * unchanged.
 */
package com.garreto.blood.doctor.appointment

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class PatientsListItemsDefault3<ElementType>(
    private val contentType: Function1<ElementType, Any?>,
    private val items: List<ElementType>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
