/*
 * Draws the pharmacy panel's work-frame content for one part name. Each call draws the shared
 * message area first, then, only when a pharmacy is present, picks one part by its name; an
 * unknown name draws nothing. The class keeps no state of its own: reload, home and infoMsg are
 * MutableStates the caller shares. Part callbacks bump the reload counter, and the online card's
 * callback also stores its string in infoMsg first.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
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
private val msgs: @Composable ColumnScope.() -> Unit,
    private val pharmacy: Pharmacy?,
    private val biz: MyBiz?,
        private val reload: MutableIntState,
    private val home: MutableState<PharmacyHome?>,
    private val infoMsg: MutableState<String?>,
    ) {
    /**
     * Draws the message area and then the content for one part name.
     */
    @Composable
    operator fun invoke(workFrame: ColumnScope, part: String) {
// Runs before the null check, so the message area still shows while pharmacy is null.
msgs(workFrame)
pharmacy?.let { p ->
        when (part) {
        "online" -> {
            // Shows a loading box until home holds a value; the card's callback string goes
            // through setInfoAndReload.
            home.value?.let { PharmacyOnlineCard(it, { setInfoAndReload(infoMsg, reload, it) }) } ?: LoadingBox()
        }
        "delivery" -> PharmacyDeliveryPart(p, { reloadIncrement(reload) })
        "hours" -> {
            // The business state part draws only when biz is non-null, while the hours part below
            // draws either way.
            biz?.let { BizStatePart(it) }
            PharmacyHoursPart(p, { reloadIncrement(reload) })
            // Day ranges appear under hours only when the biz_days_off flag is on, with true as
            // the third argument; the days part draws the same part with false.
            if (featureOn("biz_days_off")) DayRangesPart("pharmacy", p.id, true, null, { reloadIncrement(reload) })
        }
        "days" -> DayRangesPart("pharmacy", p.id, false, null, { reloadIncrement(reload) })
        "finder" -> PharmacyFindSwitch()
        "staff" -> StaffPage("pharmacy", p.id, p.name)
        "pay" -> BizPayCard("pharmacy", null, false, tr("Match the payments customers tell you about, see all payments, and set your numbers.", "ক্রেতার জানানো পেমেন্ট মেলানো, সব পেমেন্ট আর নিজের নম্বর।"), "pharm_pay_card")
        "devices" -> DeskSetupEntry(pinnedKind = "pharmacy", pinnedId = p.id)
        "offline" -> OfflinePart("pharmacy", p.id, OffBiz(p.name, p.phone, p.address))
        "notify" -> NewsPart("pharmacy", p.id, full = false)
        else -> Unit
    }
}
}
    companion object {
        /**
         * Writes the message, null included, and then raises the counter by one, so 4 becomes 5.
         */
        internal fun setInfoAndReload(infoMsg: MutableState<String?>, reload: MutableIntState, it: String?) {
            infoMsg.value = it
            reload.intValue++
        }
        private fun reloadIncrement(reload: MutableIntState) {
            // Only the counter changes here; infoMsg keeps whatever value it had.
            reload.intValue++
        }
    }
}
