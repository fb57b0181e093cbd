/*
 * One shared function object that returns null for every item, whatever its type.
 */
package com.garreto.blood.doctor.appointment

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Default contentType for LazyListScope.items
object PatientsListItemsDefault1 : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
