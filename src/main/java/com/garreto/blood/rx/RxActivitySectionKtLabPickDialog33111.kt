package com.garreto.blood.rx

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.listings.FilterBar
import com.garreto.blood.listings.areaText
import com.garreto.blood.settings.ChipRows

internal class RxActivitySectionKtLabPickDialog33111(private val rx: Rx,
                                                      private val chosen: SnapshotStateList<String>,
                                                      private val only: Lab?,
                                                      private val districtDelegate: MutableState<String>,
                                                      private val upazilaIdDelegate: MutableState<Int?>,
                                                      private val showAreaDelegate: MutableState<Boolean>) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, i: Int) {
        // Skip when nothing changed since the last composition
        if ((i and 0x11) == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val s = tr("Tests to send",
                "\u0995\u09cb\u09a8 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09aa\u09be\u09a0\u09be\u09ac\u09c7\u09a8")
        Text(s, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                composer.consume(LocalTypography).labelLarge, composer, 0, 0, 65534)
        val tests: List<String> = rx.tests
        // The set is copied once per composition and passed to the chips for display, while
        // toggles change the live chosen list.
        val set = chosen.toSet()
        // The toggle is remembered so ChipRows receives the same instance on every recomposition.
        // It captures chosen, which never changes for this object.
        composer.startReplaceGroup(-1315242409)
        var o = composer.rememberedValue()
        if (o === Composer.Empty) {
            // Toggles a test in or out of the chosen set
            val toggle: (String) -> Unit = { t: String ->
                if (chosen.contains(t)) chosen.remove(t) else chosen.add(t)
            }
            o = toggle
            composer.updateRememberedValue(o)
        }
        @Suppress("UNCHECKED_CAST")
        val function = o as (String) -> Unit
        composer.endReplaceGroup()
        ChipRows(tests, set, 3, null, function, composer, 24960, 8)
        Spacer(composer, Modifier.height(8.dp))
        // The area filter appears only when no lab is fixed. A fixed lab hides it.
        if (only == null) {
            val s1 = areaText(labPickDialogDistrict(districtDelegate), labPickDialogUpazilaId(upazilaIdDelegate))
            // The remembered action only sets the show-area flag to true and never clears it.
            composer.startReplaceGroup(-1315235507)
            var o1 = composer.rememberedValue()
            if (o1 === Composer.Empty) {
                val showArea: () -> Unit = { showAreaDelegate.value = true }
                o1 = showArea
                composer.updateRememberedValue(o1)
            }
            @Suppress("UNCHECKED_CAST")
            val function1 = o1 as () -> Unit
            composer.endReplaceGroup()
            FilterBar(s1, function1, 0, null, null, null, null, null, null, composer, 48, 508)
        }
    }
}
