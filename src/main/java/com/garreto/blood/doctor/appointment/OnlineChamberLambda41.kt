/*
 * Holds three untyped values. When called with one argument, it casts that argument and the three
 * values to the types the chosen handler needs: a pay request, a district, a queue row or a
 * Boolean. The same three slots carry different types for each label, so each instance must be
 * built with the layout its label expects.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.District
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.HomeVisitSettings
import com.garreto.blood.pay.PayRequest

/** Shared one-argument callback over three captured values; [label] selects the handler. */
@Suppress("UNCHECKED_CAST")
class OnlineChamberLambda41 : Function1<Any?, Any?> {
    val label: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, label: Int) {
        this.label = label
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Each branch casts the argument first, so a wrong argument type fails before the captured
     * values are touched.
     */
    override fun invoke(value: Any?): Any? {
        when (label) {
            0 -> {
                val request = value as PayRequest
                return chamberPaymentRequest(
                    first as String,
                    second as Function0<Unit>,
                    third as MutableState<Any?>,
                    request
                )
            }

            1 -> {
                val district = value as District
                return chamberEditorDistrictSelected(
                    first as Function1<Any?, Unit>,
                    second as Chamber,
                    third as MutableState<Any?>,
                    district
                )
            }

            2 -> {
                val row = value as QueueRow
                return todayQueueRowSelected(
                    first as Function2<Any?, Any?, Unit>,
                    second as QueueChamber,
                    third as MutableState<Any?>,
                    row
                )
            }

            else -> {
                // Any label above 2 or below 0 lands here. It expects a Boolean argument, with a
                // form, settings and a profile in the three slots.
                val booleanValue = value as Boolean
                return chamberEditHomeVisit(
                    first as ChamberForm,
                    second as HomeVisitSettings,
                    third as Profile,
                    booleanValue
                )
            }
        }
    }
}
