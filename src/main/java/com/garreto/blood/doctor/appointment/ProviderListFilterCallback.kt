/*
 * Acts as a single function object that sends a filter input value to one of eight update
 * routines, chosen by the fixed classId given at construction. Each routine gets the same setter
 * and filter along with the value, cast to the type that routine expects.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.CareFilter

/** Routes a filter input value to the callback selected by [classId]. */
internal class ProviderListFilterCallback(
    private val setFilter: (CareFilter) -> Unit,
    private val filter: CareFilter,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A value of the wrong type for the chosen classId fails its cast with a
        // ClassCastException.
        when (classId) {
            0 -> providerListCallback0(setFilter, filter, value as String)
            1 -> providerListCallback1(setFilter, filter, value as String)
            2 -> providerListCallback2(setFilter, filter, value as Boolean)
            3 -> providerListCallback3(setFilter, filter, value as Boolean)
            4 -> providerListCallback4(setFilter, filter, value as Boolean)
            5 -> providerListCallback5(setFilter, filter, value as String)
            // Any classId outside 0 to 6, negatives included, falls through to
            // updateHospitalQuery.
            6 -> providerListCallback6(setFilter, filter, value as String)
            else -> updateHospitalQuery(setFilter, filter, value as String)
        }
    }
}
