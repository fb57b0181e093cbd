/*
 * Adapts a one-argument callback to draft edits, passing the draft, the state holder and the
 * incoming value to the handler that classId selects.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort

class AmbulanceFinderKtLambda21(
    val f0: ListDraft,
    val f1: MutableState<Any?>,
    val classId: Int
) : Function1<Any?, Any?> {
    /**
     * The value is cast to String for id 1, to ListingSort for id 0 and to Boolean otherwise, so a
     * value of another type throws ClassCastException.
     */
    override operator fun invoke(it: Any?): Any? {
        return when (classId) {
            1 -> AmbulanceFinderKtAmbulanceFinder16Part6.updateDraftText(f0, f1, it as String)
            0 -> AmbulanceFinderKt.updateDraftSort(f0, f1, it as ListingSort)
            else -> AmbulanceFinderKtAmbulanceFinder16Part6.updateDraftFlag(f0, f1, it as Boolean)
        }
    }
}
