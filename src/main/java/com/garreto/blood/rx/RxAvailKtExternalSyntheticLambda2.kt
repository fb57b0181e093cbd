/*
 * Adapts a two-argument call into one of fourteen functions across several packages, chosen by
 * classId. Each call casts its first argument to a Compose Composer and its second to Int. It then
 * passes them after the stored item, flag, action and changed values. The stored item and action
 * are untyped and are cast only at call time, so the constructor accepts any combination, and a
 * mismatch with the chosen classId shows up as a ClassCastException on invocation.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

import com.garreto.blood.ambulance.AmbSched
import com.garreto.blood.ambulance.AmbSchedPatientKt
import com.garreto.blood.ambulance.AmbTripHistoryKt
import com.garreto.blood.ambulance.MyAmbulancesKt
import com.garreto.blood.ambulance.TripRow
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.appointment.ChamberEditorKt
import com.garreto.blood.health.WeightScreensKt
import com.garreto.blood.health.WeightSharer
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.ReceiptsKt
import com.garreto.blood.lab.CollectorVisit
import com.garreto.blood.lab.CollectorVisitsKt
import com.garreto.blood.labstock.LabStockPaneKt
import com.garreto.blood.labstock.StockGood
import com.garreto.blood.pay.ChamberAdvance
import com.garreto.blood.pay.PayBusinessKt
import com.garreto.blood.shop.counter.PinLockKt
import com.garreto.blood.shop.counter.StaffLock
import com.garreto.blood.work.BizSectionsScreenKt
import com.garreto.blood.work.SectionPart

import org.json.JSONObject

class RxAvailKtExternalSyntheticLambda2(
    val changed: Int,
    val classId: Int,
    val item: Any?,
    val action: Any?,
    val flag: Boolean,
) : Function2<Any?, Any?, Any?> {

    /**
     * Function-type casts are checked only against Function0 or Function1, because type arguments
     * are erased, so a callback with the wrong parameter types fails only when the target calls
     * it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // classId values 0 through 12 map to fixed targets; any other value, negatives included,
        // reaches the BizSectionsScreenKt function.
        return when (classId) {
            0 -> RxAvailKt.`medAvailItem$lambda$15$lambda$14`(item as MedAvail, flag, action as Function1<Any?, Unit>, changed, obj as Composer, obj2 as Int)
            1 -> AmbSchedPatientKt.`schedPatientContent$lambda$5`(item as AmbSched, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            // In this case action must be a String rather than a callback.
            2 -> AmbTripHistoryKt.`tripHistoryRow$lambda$5`(item as TripRow, flag, action as String, changed, obj as Composer, obj2 as Int)
            // Here item is a raw org.json JSONObject, not a typed model.
            3 -> MyAmbulancesKt.`myAmbulanceItem$lambda$0`(item as JSONObject, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            4 -> ChamberEditorKt.`chamberEditorRow$lambda$1$lambda$0`(item as Chamber, flag, action as Function1<Any?, Unit>, changed, obj as Composer, obj2 as Int)
            5 -> WeightScreensKt.`weightSharerItem$lambda$8$lambda$7`(item as WeightSharer, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            6 -> ReceiptsKt.`receiptItem$lambda$4`(item as Invoice, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            7 -> CollectorVisitsKt.`collectorVisitItem$lambda$6$lambda$5`(item as CollectorVisit, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            8 -> LabStockPaneKt.`stockGoodItem$lambda$3`(item as StockGood, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            // Cases 0, 4 and 9 expect a one-argument callback; every other case except 2 expects a
            // no-argument one.
            9 -> PayBusinessKt.`chamberAdvanceItem$lambda$5`(item as ChamberAdvance, flag, action as Function1<Any?, Unit>, changed, obj as Composer, obj2 as Int)
            10 -> DoctorPatientsKt.`targetPatientItem$lambda$10$lambda$9`(item as RxTarget, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            11 -> RxDetailKt.`rxDetailItem$lambda$9`(item as Rx, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            // A null second argument throws at the Int cast in every case.
            12 -> PinLockKt.`staffLockItem$lambda$1`(item as StaffLock, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
            else -> BizSectionsScreenKt.`sectionPartItem$lambda$4`(item as SectionPart, flag, action as Function0<Unit>, changed, obj as Composer, obj2 as Int)
        }
    }
}
