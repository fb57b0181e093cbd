/*
 * Acts as one function type that many callbacks share: an integer classId, fixed at construction,
 * chooses which handler receives the argument, and each handler gets the same MutableState. Every
 * call casts its untyped argument to the type that handler expects before forwarding it, and
 * returns whatever the handler returns.
 */
package com.garreto.blood.doctor.appointment

// Routes each class id to the matching state-updating callback.
internal class QueueViewDispatch(
    private val classId: Int,
    private val state: androidx.compose.runtime.MutableState<Any?>
) : kotlin.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // A wrong argument type for the chosen id fails at the cast with a ClassCastException; no
        // handler is reached.
        return when (classId) {
            // Id 0 is the only branch that takes a semantics receiver; id 1 takes a list.
            0 -> queueSemanticsLambda(state, p1 as androidx.compose.ui.semantics.SemanticsPropertyReceiver)
            1 -> ChamberHubScreen6.lambda(state, p1 as List<*>)
            // Ids 2 and 3 go to different handlers on the same object; 7 and 8, 18 and 19, and 12
            // through 15 pair up the same way.
            2 -> com.garreto.blood.doctor.appointment.AppointmentsList12_2.onFirstValue(state, p1 as String)
            3 -> com.garreto.blood.doctor.appointment.AppointmentsList12_2.onSecondValue(state, p1 as String)
            4 -> com.garreto.blood.doctor.appointment.AppointmentsList5_1.lambda(state, p1 as String)
            5 -> com.garreto.blood.doctor.appointment.AppointmentsList8_2_1_1_2.lambda(state, p1 as String)
            6 -> com.garreto.blood.doctor.appointment.AppointmentsList8_2_1_1_5.lambda(state, p1 as String)
            7 -> com.garreto.blood.doctor.appointment.ApptReportDialog2.onFirstValue(state, p1 as String)
            8 -> com.garreto.blood.doctor.appointment.ApptReportDialog2.onSecondValue(state, p1 as String)
            9 -> com.garreto.blood.doctor.appointment.OnlineCancelReasonDialog1.getValue(state, p1 as String)
            10 -> PayClaimDialog2.lambda(state, p1 as String)
            11 -> com.garreto.blood.doctor.appointment.StaffOnlinePanel14.lambda(state, p1 as String)
            12 -> BookDialog3.onFirstValue(state, p1 as String)
            13 -> BookDialog3.onSecondValue(state, p1 as String)
            14 -> BookDialog3.onThirdValue(state, p1 as String)
            15 -> BookDialog3.onFourthValue(state, p1 as String)
            16 -> ProviderList4.lambda(state, p1 as String)
            17 -> LateDialog2.lambda(state, p1 as String)
            18 -> WalkinAddDialog2.onFirstValue(state, p1 as String)
            19 -> WalkinAddDialog2.onSecondValue(state, p1 as String)
            // Ids 20 and 22 take a Long; a boxed Int passed here fails the cast.
            20 -> chamberDaysLambda(state, p1 as kotlin.Long)
            21 -> chamberHubLambda(state, p1 as String)
            22 -> providerDetailLambda(state, p1 as kotlin.Long)
            23 -> providerListSearchLambda(state, p1 as kotlin.String)
            // Any id not listed, including negative ones and ids above 24, falls to the last
            // branch and is treated as a ListingSort.
            24 -> providerListFilterLambda(state, p1 as com.garreto.blood.doctor.CareFilter)
            else -> providerListSortLambda(state, p1 as com.garreto.blood.listings.ListingSort)
        }
    }
}
