/*
 * Defers a call to one of six functions that each take one object, a Boolean and an Int, followed
 * by the Composer and a second Int. invoke casts p0 to Composer? and p1 to Int, picks the target
 * by classId and passes arg0, flag and index straight through.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

import com.garreto.blood.doctor.appointment.ChamberEditScreenKt
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.ReceiptsKt
import com.garreto.blood.shop.offline.OfflineStatus
import com.garreto.blood.shop.offline.OfflineUiKt
import com.garreto.blood.work.ContactHubKt
import com.garreto.blood.work.HubThread

/**
 * arg0 is the only value whose type depends on classId, and it is cast only in invoke, so a
 * mismatch surfaces when the object is called.
 */
class CampsLambda8(val arg0: Any?, val flag: Boolean, val index: Int, val classId: Int) : (Any?, Any?) -> Any? {

    override fun invoke(p0: Any?, p1: Any?): Any? {
        val p0Composer = p0 as Composer?
        val p1Int = p1 as Int
        // Ids 0 to 4 select one target each; any other id calls HubPanel, whose non-null HubThread
        // cast throws if arg0 is null.
        return when (classId) {
            0 -> CampsKt.CampItem(arg0 as Camp?, flag, index, p0Composer, p1Int)
            1 -> BankStockLogKt.AddDrops(arg0 as StockSave, flag, index, p0Composer, p1Int)
            2 -> ChamberEditScreenKt.ChamberEditScreen(arg0 as ChamberForm, flag, index, p0Composer, p1Int)
            3 -> ReceiptsKt.PrintScreen(arg0 as Invoice?, flag, index, p0Composer, p1Int)
            4 -> OfflineUiKt.OfflineBanner(arg0 as OfflineStatus?, flag, index, p0Composer, p1Int)
            else -> ContactHubKt.HubPanel(arg0 as HubThread, flag, index, p0Composer, p1Int)
        }
    }
}
