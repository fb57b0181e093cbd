/*
 * Draws the lab's menu sections inside a column. Each call first runs the message slot, then stops
 * if the lab is null, and otherwise draws the one section matching the part key. Any key not
 * listed draws only the messages. Sections that change lab data get a callback that increments the
 * shared reload counter, which the caller owns. The home section's first callback asks go to open
 * "tests/prices".
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.garreto.blood.core.Features
import com.garreto.blood.core.tr
import com.garreto.blood.rx.Lab
import com.garreto.blood.shop.counter.DeskSetupEntry
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.work.LabHomePart
import com.garreto.blood.work.LabHoursPart
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.StaffPage
import com.garreto.blood.work.settings.BizStatePart
import com.garreto.blood.work.settings.DayRangesPart
import com.garreto.blood.work.settings.NewsPart
import com.garreto.blood.work.settings.OfflinePart

/** Work-frame content for the lab's menu parts, one case per part key.
 *  Messages show above every part; nothing else shows until the lab is loaded. */
class MyLabPanel11(
    private val msgs: @Composable ColumnScope.() -> Unit,
    private val lab: Lab?,
    private val biz: MyBiz?,
    private val reload: MutableIntState,
) : @Composable (ColumnScope, String, (String) -> Unit) -> Unit {
    @Composable override fun invoke(scope: ColumnScope, part: String, go: (String) -> Unit) {
        // Messages are drawn before the null check, so they still show while the lab is loading.
        scope.msgs()
        val l = lab ?: return
        when (part) {
            "home" -> LabHomePart(l, { go("tests/prices") }, { reload.intValue++ })
            "staff" -> StaffPage("lab", l.id, l.name)
            "hours" -> {
                // The business state part appears only when biz is loaded, but the hours part
                // below it is drawn either way.
                biz?.let { BizStatePart(it) }
                LabHoursPart(l) { reload.intValue++ }
                // Days-off ranges appear under hours only while the "biz_days_off" flag is on. The
                // "days" key draws the same part without the third argument.
                if (Features.on("biz_days_off"))
                    DayRangesPart("lab", l.id, true) { reload.intValue++ }
            }
            "days" -> DayRangesPart("lab", l.id) { reload.intValue++ }
            "pay" -> com.garreto.blood.pay.BizPayCard("lab", null, false,
                tr("Match the payments patients tell you about, see all payments, and set your numbers.",
                    "রোগীর জানানো পেমেন্ট মেলানো, সব পেমেন্ট আর নিজের নম্বর।"),
                "lab_pay_card")
            "notify" -> NewsPart("lab", l.id)
            "offline" -> OfflinePart("lab", l.id, OffBiz(l.name, l.phone, l.address))
            "devices" -> DeskSetupEntry(pinnedKind = "lab", pinnedId = l.id)
        }
    }
}
