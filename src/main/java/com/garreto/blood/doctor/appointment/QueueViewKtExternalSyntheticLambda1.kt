/*
 * Routes a single untyped argument to one of 29 target functions across the appointment screens,
 * chosen by the classId fixed at construction. Each branch casts the argument to the type its
 * target takes, so the caller must pass a value that matches that classId. A mismatch throws
 * ClassCastException, and a null fails the cast to a non-null type. Whatever the target returns is
 * passed back unchanged as Any?.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.account.CareLink
import com.garreto.blood.core.data.District
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.packages.Proposal
import com.garreto.blood.work.WorkKey

/** Single-argument lambda selected by [classId]. */
class QueueViewKtExternalSyntheticLambda1(
    @JvmField val classId: Int,
) : (Any?) -> Any? {

    /**
     * No values are captured here, so everything the target needs arrives in o.
     */
    override fun invoke(o: Any?): Any? {
        // Ids 0 through 27 each pick one target, and any other id, negative or above 27, reaches
        // the else branch and treats o as an Int. For example classId 8 casts o to Int for the
        // ChamberDaysText function, while classId 28 casts it to Int for the TodayQueueKt
        // function.
        return when (classId) {
            // Ids 0 and 26 both take a QueueRow but call different functions, so the id, not the
            // argument type, decides the behaviour.
            0 -> QueueViewKt.`$r8$lambda$S_zsASrLgAXko4IZnSxx3YTYhTw`(o as QueueRow)
            1 -> `ChamberEditScreenKt$ChamberEditScreen$2`.`$r8$lambda$y_c4Iw_14SRymlPnsRSf1tYMIow`(o as String)
            2 -> `ChamberEditorKt$ChamberEditor$1`.`$r8$lambda$tHiVn4JKNnX8dS55jREB8OiDBMA`(o as District)
            3 -> `MyAppointmentsKt$AppointmentsList$8`.`$r8$lambda$N7GjXtifliwkRg0LuQXfyOZoPcA`(o as Proposal)
            4 -> `MyAppointmentsKt$AppointmentsList$8`.`$r8$lambda$LREem_oLrCwVniQkKd1n9oenjkM`(o as Appointment)
            5 -> `MyAppointmentsKt$PsychShareRow$4`.`$r8$lambda$ZVe6OMZbjNd7L8M5NKNXBzvF9tE`(o as CareLink)
            6 -> `OnlineChamberKt$ApptReportDialog$2`.`$r8$lambda$joIjYVYBCf_LbI8DhAEOOX_jucc`(o as String)
            7 -> `ProviderListKt$ProviderList$9$6`.`$r8$lambda$qRrfQkeI2l7hAxoatS64Iuayxvk`(o as String)
            8 -> ChamberDaysText.`$r8$lambda$yroWEEfAHw6ubhcdYI1TSS7jHto`(o as Int)
            9 -> ChamberEditScreenKt.`$r8$lambda$j0MsWCmZ2KgvsvLc5gf7VrZYGGQ`(o as Boolean)
            10 -> ChamberEditScreenKt.`$r8$lambda$TiDs2erOOEHWz1wVBwa9djQcCqc`(o as String)
            11 -> ChamberEditScreenKt.`$r8$lambda$842Re2XUwLjLhr5HlfMU_uFJp84`(o as String)
            12 -> ChamberEditorKt.`$r8$lambda$XU3PuGwVKq3Adi3vN3CQ2NuJRBA`(o as String)
            13 -> ChamberHubKt.`$r8$lambda$KyDf3c2Gtzj4qWtQSMekKGv1Yuw`(o as WorkKey)
            14 -> ChamberHubKt.`$r8$lambda$BxJ9X5IUyHM5pJlARK928_QuKLk`(o as WorkKey)
            15 -> MyAppointmentsKt.`$r8$lambda$6m9y42D5fyQ5z98Q5wb0tYKeVaQ`(o as Int)
            16 -> ProviderDetailKt.`$r8$lambda$VlIU_OFXrZ9Z_o0dgi_dV5dL1JA`(o as String)
            17 -> ProviderListKt.`$r8$lambda$49j_ausJHSDgM2Czc36MFEQORvc`(o as CareFilter)
            18 -> ProviderListKt.`$r8$lambda$jK8lJx_3PcpVrubaXz8ggZPGxgQ`(o as String)
            19 -> ProviderListKt.`$r8$lambda$0egcJSb9jx3mt3DSPfw4T57vKGw`(o as Chamber)
            20 -> ProviderListKt.`$r8$lambda$Eony1mHlYtc6RmCABk4a7at5rqs`(o as Provider)
            21 -> ProviderListKt.`$r8$lambda$GFFCWVp_fCX_vgvBtZzUM1YNY6M`(o as Provider)
            22 -> ProviderListKt.`$r8$lambda$0qkhVstVn70GeawfWFZWs_5OB0Y`(o as Provider)
            23 -> ProviderListKt.`$r8$lambda$jvwkGX_5E_murtYVAlayf_F9uss`(o as String)
            // Ids 24, 25 and 27 receive a SemanticsPropertyReceiver, the receiver Compose uses
            // when building semantics, and each calls its own QueueViewKt function.
            24 -> QueueViewKt.`$r8$lambda$rxBtPdFzOXjzGrTjIrBcBdCaw5k`(o as SemanticsPropertyReceiver)
            25 -> QueueViewKt.`$r8$lambda$Pt4FDhNZETaHW1hqY9g750w2_sA`(o as SemanticsPropertyReceiver)
            26 -> QueueViewKt.`$r8$lambda$QYFcHh_iZCxWLMDGqRUurzcpig0`(o as QueueRow)
            27 -> QueueViewKt.`$r8$lambda$w4kZ5lF0sR8e2R_bZ3vGP0M21vs`(o as SemanticsPropertyReceiver)
            else -> TodayQueueKt.`$r8$lambda$RtBcujul07EHDCZorQ2HGjA26R0`(o as Int)
        }
    }
}
