/*
 * Draws the second group of pharmacy panel parts for one part name. The message area draws first,
 * and a part draws only when both pharmacy and biz are present. The about card's callback sets the
 * shared editing flag and the verify callback bumps the reload counter, while the close card
 * receives shopDone unchanged.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.ShopCloseCard
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.info.VerifyPart

/** Work-frame content of the pharmacy panel for the about, QR, verify, preview, reviews and close parts. */
   internal class MyPharmacyPanel15(
private val msgs: @Composable ColumnScope.() -> Unit,
    private val pharmacy: Pharmacy?,
    private val biz: MyBiz?,
    private val shopDone: (String?) -> Unit,
        private val editing: MutableState<Boolean>,
        private val reload: MutableIntState,
    private val home: MutableState<PharmacyHome?>,
    ) {
    @Composable
    operator fun invoke(workFrame: ColumnScope, part: String) {
// Drawn whatever the null checks below decide.
msgs(workFrame)
// This panel needs both pharmacy and biz, where the other panel needs only pharmacy; an unknown
// part draws nothing.
if (pharmacy != null && biz != null) when (part) {
        "about" -> ShopAboutCard(pharmacy, { setEditingTrue(editing) })
        "qr" -> home.value?.let { PharmacyQrCard(it) } ?: LoadingBox()
        "verify" -> VerifyPart(biz, { reloadIncrement(reload) })
        "preview" -> PreviewPart(biz, pharmacy = pharmacy)
        "reviews" -> ReviewsPart("pharmacy", bizId = pharmacy.id)
        "close" -> ShopCloseCard("pharmacy", pharmacy.status, shopDone, false)
        else -> Unit
}
}
    companion object {
        /**
         * Only ever sets true; nothing in this class sets editing back to false.
         */
        private fun setEditingTrue(editing: MutableState<Boolean>) {
            editing.value = true
        }
        private fun reloadIncrement(reload: MutableIntState) {
            reload.intValue++
        }
    }
}
