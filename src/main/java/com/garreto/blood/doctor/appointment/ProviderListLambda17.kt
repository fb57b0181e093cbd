/*
 * Defers a provider tap: invoking it calls selectProvider when classId is 0 and bookProvider for
 * any other id, passing the same provider and both states each time.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Provider

/** One shared function object; [classId] picks which body runs. */
class ProviderListLambda17(val provider: Provider, val firstState: androidx.compose.runtime.MutableState<Boolean>, val secondState: androidx.compose.runtime.MutableState<String?>, val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return if (classId == 0) {
            selectProvider(provider, firstState, secondState)
        } else {
            bookProvider(provider, firstState, secondState)
        }
    }
}
