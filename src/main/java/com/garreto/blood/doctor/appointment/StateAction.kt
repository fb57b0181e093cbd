/*
 * Holds a single mutable state as a no-argument action; each call passes that state to one of
 * twenty-eight show, hide, clear or toggle helpers picked by classId. The same class serves the
 * queue, chamber, appointment, online chamber and provider screens, so every branch gets the same
 * state holder.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

class StateAction(val classId: Int, val state: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // Cases 0 to 26 are listed one by one, and any other value, such as 27 or -1, runs
        // queueViewToggleDetails, so a new action needs its own case before else.
        return when (classId) {
            0 -> queueShowDialog(state)
            1 -> chamberDaysShowPicker(state)
            2 -> chamberEditorShowPicker(state)
            3 -> myAppointmentsShowCancel(state)
            4 -> myAppointmentsHideCancel(state)
            5 -> myAppointmentsShowReschedule(state)
            6 -> myAppointmentsHideReschedule(state)
            7 -> myAppointmentsShowDetails(state)
            8 -> onlineChamberShowInvoice(state)
            9 -> onlineChamberHideInvoice(state)
            10 -> onlineChamberShowSettings(state)
            11 -> onlineChamberHideSettings(state)
            12 -> providerDetailShowBooking(state)
            13 -> providerDetailHideBooking(state)
            14 -> providerDetailShowReviews(state)
            15 -> providerDetailHideReviews(state)
            16 -> providerDetailShowMap(state)
            17 -> providerListShowFilter(state)
            18 -> providerListHideFilter(state)
            19 -> providerListShowDatePicker(state)
            20 -> providerListHideDatePicker(state)
            21 -> providerListClearDate(state)
            22 -> providerListClearFilter(state)
            23 -> queueViewShowCall(state)
            24 -> queueViewHideCall(state)
            25 -> queueViewShowSkip(state)
            26 -> queueViewHideSkip(state)
            else -> queueViewToggleDetails(state)
        }
    }
}
