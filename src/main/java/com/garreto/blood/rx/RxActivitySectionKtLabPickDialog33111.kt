/*
 * Renders the top of the send dialog. It shows a heading and a row of toggle chips for the Rx's
 * tests. When no single lab is fixed, it also shows a filter bar with the chosen area that opens
 * the area picker.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.MaterialTheme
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
                                                      private val districtDelegate: MutableState<String?>,
                                                      private val upazilaIdDelegate: MutableState<Int?>,
                                                      private val showAreaDelegate: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        val s = tr("Tests to send",
                "\u0995\u09cb\u09a8 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09aa\u09be\u09a0\u09be\u09ac\u09c7\u09a8")
        Text(s, style = MaterialTheme.typography.labelLarge)
        val tests: List<String> = rx.tests
        // Copied into a plain set for ChipRows; each toggle mutates chosen, which triggers
        // recomposition and rebuilds this set.
        val set = chosen.toSet()
        // remember keeps one toggle lambda across recompositions, which is correct because it
        // always works on the same chosen list; with chosen = [A], tapping A removes it and
        // tapping B gives [A, B].
        val function = remember<(String) -> Unit> {
            // Toggles a test in or out of the chosen set
            { t: String -> if (chosen.contains(t)) chosen.remove(t) else chosen.add(t) }
        }
        ChipRows(tests, set, 3, onToggle = function)
        Spacer(Modifier.height(8.dp))
        // When a lab is fixed (only is not null), the area filter bar is left out entirely.
        if (only == null) {
            val s1 = areaText(districtDelegate.value, upazilaIdDelegate.value)
            // Tapping the bar only sets showAreaDelegate to true and does nothing else here.
            val function1 = remember<() -> Unit> { { showAreaDelegate.value = true } }
            FilterBar(s1, function1)
        }
    }
}
