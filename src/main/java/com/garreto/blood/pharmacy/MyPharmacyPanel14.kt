package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.shop.counter.DeskSetupEntry
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.PharmacyDeliveryPart
import com.garreto.blood.work.StaffPage
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.settings.BizStatePart
import com.garreto.blood.work.settings.DayRangesPart
import com.garreto.blood.work.settings.NewsPart
import com.garreto.blood.work.settings.OfflinePart

/** Work-frame content of the pharmacy panel for the online, delivery, hours, days, finder, staff, pay, devices, offline and notify parts. */
   internal class MyPharmacyPanel14(
private val msgs: (ColumnScope, Composer, Int) -> Unit,
    private val pharmacy: Pharmacy?,
    private val biz: MyBiz?,
        private val reload: MutableIntState,
    private val home: MutableState<PharmacyHome?>,
    private val infoMsg: MutableState<String?>,
    ) : (ColumnScope, String, (WorkKey) -> Unit, Composer, Int) -> Unit {
    /**
     * Draws the message area and then the content for one part name; go is accepted but not used
     * in this body.
     */
    override fun invoke(workFrame: ColumnScope, part: String, go: (WorkKey) -> Unit, composer: Composer, `$changed`: Int) {
        var `$dirty` = `$changed`
        // If the caller has not already settled whether workFrame changed, ask the composer and
        // record the answer so the skip check below can use it.
        if ((`$dirty` and 0b0110) == 0) {
            `$dirty` = `$dirty` or if (composer.changed(workFrame)) 0b0100 else 0b0010
        }
        if ((`$dirty` and 0b00110000) == 0) {
            `$dirty` = `$dirty` or if (composer.changed(part)) 0b00100000 else 0b00010000
        }
        // Returns without drawing anything only while the composer is skipping and the recorded
        // bits say nothing relevant changed.
        if ((`$dirty` and 0b00000100_00010011) == 0b00000100_00010010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
// Messages come first and show for every part, even an unknown part name.
msgs(workFrame, composer, (`$dirty` and 0b1110) or 0b00110000)
// With no pharmacy loaded, only the messages are shown.
pharmacy?.let { p ->
        when (part) {
        "online" -> {
            // Shows a loading box until home is filled; the card's callback stores the info text
            // and then bumps reload.
            home.value?.let { PharmacyOnlineCard(it, { setInfoAndReload(infoMsg, reload, it) }, composer, 0b00110000) } ?: LoadingBox(composer, 0)
        }
        "delivery" -> PharmacyDeliveryPart(p, { reloadIncrement(reload) }, composer, 0b00110000)
        "hours" -> {
            biz?.let { BizStatePart(it, composer, 0) }
            PharmacyHoursPart(p, { reloadIncrement(reload) }, composer, 0b00110000)
            // The days-off ranges under the hours part appear only when the biz_days_off flag is
            // on.
            if (featureOn("biz_days_off", composer, 0b0110)) DayRangesPart("pharmacy", p.id, true, null, { reloadIncrement(reload) }, composer, 0b0110000110000110, 0b1000)
        }
        "days" -> DayRangesPart("pharmacy", p.id, false, null, { reloadIncrement(reload) }, composer, 0b0110000000000110, 0b1100)
        "finder" -> PharmacyFindSwitch(composer, 0)
        "staff" -> StaffPage("pharmacy", p.id, p.name, null, 0L, null, null, null, composer, 0b0110, 0b11111000)
        "pay" -> BizPayCard("pharmacy", null, false, tr("Match the payments customers tell you about, see all payments, and set your numbers.", "ক্রেতার জানানো পেমেন্ট মেলানো, সব পেমেন্ট আর নিজের নম্বর।"), "pharm_pay_card", composer, 0b0110000000110110, 0b00000100)
        "devices" -> DeskSetupEntry(null, "pharmacy", p.id, composer, 0b00110000, 0b0001)
        "offline" -> OfflinePart("pharmacy", p.id, OffBiz(p.name, p.phone, p.address), composer, 0b0110)
        "notify" -> NewsPart("pharmacy", p.id, null, false, composer, 0b0110, 0b1100)
        else -> Unit
    }
}
}
    /**
     * Each callback bumps the reload counter, and that change is what signals a reload to whatever
     * reads it.
     */
    companion object {
        private fun setInfoAndReload(infoMsg: MutableState<String?>, reload: MutableIntState, it: String?) {
            infoMsg.value = it
            reload.intValue++
        }
        private fun reloadIncrement(reload: MutableIntState) {
            reload.intValue++
        }
    }
}
