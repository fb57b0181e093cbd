package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedQty

/**
 * Dialog for looking for a card's medicines elsewhere: each line shows the
 * drug it resolves to with its amount, or lets the user choose among the
 * catalogue matches, and the area is picked below.
 */
@Composable
fun FindElsewhereDialog(onDismiss: () -> Unit) {
    /** The card's medicines; null while loading. */
    val meds by remember { mutableStateOf<List<ElsewhereMed>?>(null) }
    /** The drug chosen for each medicine, keyed by the medicine's `i`. */
    var picked by remember { mutableStateOf(emptyMap<Int, FindDrug>()) }
    /** Catalogue matches to choose from, keyed by the medicine's `i`. */
    val options by remember { mutableStateOf(emptyMap<Int, List<FindDrug>>()) }

    // `district` and `upazilaId` are always set together from the `AreaChips` callback.
    var district by remember { mutableStateOf("") }
    var upazilaId by remember { mutableStateOf<Int?>(null) }
    val errorMsg by remember { mutableStateOf<String?>(null) }
    val infoMsg by remember { mutableStateOf<String?>(null) }

    // The confirm slot is empty, so the dialog has no confirm action and closes only through
    // `onDismissRequest`.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Copied to a local because a delegated property can't be smart-cast, so the null
                // check below would not make `list` non-null.
                val list = meds
                if (list == null) {
                    LoadingBox()
                } else {
                    // The position `i` only places dividers; picks and options are keyed by the
                    // medicine's own `i`, so reordering the list keeps each choice.
                    list.forEachIndexed { i, m ->
                        if (i > 0) HorizontalDivider()

                        // The card's own drug, else the one picked here.
                        val resolved = m.drug ?: picked[m.i]
                        Text(m.name, fontWeight = FontWeight.SemiBold,
                             style = MaterialTheme.typography.bodyLarge)

                        // Once a chip is picked, `picked[m.i]` makes `resolved` non-null, so on
                        // the next recomposition the chips give way to this note and the choice
                        // can't be changed here.
                        if (resolved != null) {
                            // "name · form — amount"; without an amount it is one of the form's first unit.
                            SmallNote(listOf(resolved.name, resolved.form).filter { !it.isBlank() }.joinToString(" · ") +
                                      " — " +
                                      MedQty.text(m.qty ?: 1,
                                                  m.unit ?: MedQty.unitsFor(resolved.form)[0]))
                        } else {
                            // A medicine with no entry in `options` gets the same "not in the
                            // list" note as one with an empty match list.
                            val candidates = options[m.i] ?: emptyList()
                            if (candidates.isEmpty()) {
                                SmallNote(tr(
                                    "Not in the medicine list — call a pharmacy and ask.",
                                    "ওষুধের তালিকায় মেলেনি — ফার্মেসিতে ফোন করে জিজ্ঞেস করুন।"
                                ))
                            } else {
                                SmallNote(tr("Which one?", "কোনটা?"))
                                candidates.forEach { d ->
                                    FilterChip(
                                        selected = picked[m.i] == d,
                                        onClick  = { picked = picked + (m.i to d) },
                                        label = {
                                            Column {
                                                Text(d.name, maxLines = 1)
                                                Text(d.form, maxLines = 1,
                                                     style = MaterialTheme.typography.labelSmall)
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }

                Text(tr("Where", "কোথায়"), style = MaterialTheme.typography.titleSmall)
                // Only the area name and id from the callback are kept; its third value is
                // dropped.
                AreaChips(district, upazilaId, null,
                          { n, u, _ -> district = n; upazilaId = u },
                          false, false)

                ErrorText(errorMsg)
                InfoText(infoMsg)
            }
        },
        confirmButton = {},
    )
}
