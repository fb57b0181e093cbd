/*
 * Draws the lab's profile sections inside a column. The messages come first. Then both lab and biz
 * must be non-null, or nothing more is drawn. The part key picks one section, and unknown keys add
 * nothing. The sections report back through shared state the caller holds: the editing flag, the
 * reload counter, and the shopDone callback passed to the closing card.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.Lab
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.ShopCloseCard
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.info.ReviewsPart
import com.garreto.blood.work.info.VerifyPart

/** Work-frame content for the lab's profile parts; shows nothing but messages
 *  until both the lab and its business are loaded. */
class MyLabPanel12(
    private val msgs: @Composable ColumnScope.() -> Unit,
    private val lab: Lab?,
    private val biz: MyBiz?,
    private val shopDone: (String?) -> Unit,
    private val editing: MutableState<Boolean>,
    private val reload: MutableIntState,
) : @Composable (ColumnScope, String, (String) -> Unit) -> Unit {
    @Composable override fun invoke(scope: ColumnScope, part: String, go: (String) -> Unit) {
        scope.msgs()
        val l = lab ?: return
        // Preview and verify need the business, so every section here waits for it, including
        // about, reviews and close.
        val b = biz ?: return
        when (part) {
            "about" -> LabAboutCard(l) {
                // Only ever sets editing to true here, so clearing the flag is up to whoever reads
                // it.
                editing.value = true
            }
            "reviews" -> ReviewsPart("lab", null, l.id)
            "preview" -> PreviewPart(b, lab = l)
            "verify" -> VerifyPart(b, { reload.intValue += 1 })
            "close" -> ShopCloseCard("lab", l.status, shopDone)
        }
    }
}
