package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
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
private val msgs: (ColumnScope, Composer, Int) -> Unit,
    private val pharmacy: Pharmacy?,
    private val biz: MyBiz?,
    private val shopDone: (String) -> Unit,
        private val editing: MutableState<Boolean>,
        private val reload: MutableIntState,
    private val home: MutableState<PharmacyHome?>,
    ) : (ColumnScope, String, (WorkKey) -> Unit, Composer, Int) -> Unit {
    /**
     * Same skip logic and message area as the first panel, serving the about, QR, verify, preview,
     * reviews and close parts.
     */
    override fun invoke(workFrame: ColumnScope, part: String, go: (WorkKey) -> Unit, composer: Composer, `$changed`: Int) {
        var `$dirty` = `$changed`
        if ((`$dirty` and 0b0110) == 0) {
            `$dirty` = `$dirty` or if (composer.changed(workFrame)) 0b0100 else 0b0010
        }
        if ((`$dirty` and 0b00110000) == 0) {
            `$dirty` = `$dirty` or if (composer.changed(part)) 0b00100000 else 0b00010000
        }
        if ((`$dirty` and 0b00000100_00010011) == 0b00000100_00010010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
msgs(workFrame, composer, (`$dirty` and 0b1110) or 0b00110000)
// Both pharmacy and biz must be loaded, or only the messages show; the QR part still waits on home
// and shows a loading box meanwhile.
if (pharmacy != null && biz != null) when (part) {
        "about" -> ShopAboutCard(pharmacy, { setEditingTrue(editing) }, composer, 0b00110000)
        "qr" -> home.value?.let { PharmacyQrCard(it, composer, 0) } ?: LoadingBox(composer, 0)
        "verify" -> VerifyPart(biz, { reloadIncrement(reload) }, null, composer, 0b00110000, 0b0100)
        "preview" -> PreviewPart(biz, null, pharmacy, null, composer, 0, 0b1010)
        "reviews" -> ReviewsPart("pharmacy", pharmacy.id, null, composer, 0b0110, 0b0100)
        "close" -> ShopCloseCard("pharmacy", pharmacy.status, shopDone, false, composer, 0b0110, 0b1000)
        else -> Unit
}
}
    companion object {
        /**
         * Switching editing on is what opens the about editor.
         */
        private fun setEditingTrue(editing: MutableState<Boolean>) {
            editing.value = true
        }
        private fun reloadIncrement(reload: MutableIntState) {
            reload.intValue++
        }
    }
}
