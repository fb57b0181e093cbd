package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote

@Composable
internal fun ColumnScope.RangeEditorBodyContent(
    params: List<TestParam>,
    vals: MutableState<Map<String, Pair<String, String>>>,
    units: MutableState<Map<String, String>>,
    cs: ColorScheme,
    infoMsg: MutableState<String?>
) {
    Column(
        Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
    ) {
        params.forEachIndexed { idx, p ->
            // Divider between parameters.
            if (idx > 0) androidx.compose.material3.HorizontalDivider()
            Column(
                Modifier.testTag("lab_range_param"),
                verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start
            ) {
                Text(
                    p.name + (if (p.unit.isBlank()) "" else " (${p.unit})"),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // A blank default range shows as "—" so the line is never empty.
                SmallNote(tr("Standard: ", "ছকের মাত্রা: ") + LabSetupText.defRange(p).ifBlank { "—" })
                sexes(p).forEach { sex ->
                    val pair = v(vals, p.key, sex)
                    val lo = pair.first
                    val hi = pair.second
                    val loN = LabSetupText.parseNum(lo)
                    val hiN = LabSetupText.parseNum(hi)
                    // Male and female rows hint from their own defaults. Any other row hints from
                    // p.r, then p.m, then p.f, and may get null.
                    val defHintRaw = when (sex) {
                        "male" -> p.m
                        "female" -> p.f
                        else -> p.r ?: p.m ?: p.f
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A row with an empty sex key gets no sex label, only the two bound
                        // fields.
                        if (sex.isNotEmpty()) Text(
                            sexLabel(sex),
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        OutlinedTextField(
                            lo, {
                                // The other bound is read from vals at edit time rather than from
                                // the captured hi, so it keeps the latest value. Input is cut to
                                // 10 characters, and adding the pair replaces any existing entry
                                // for this key.
                                vals.value = vals.value + (k(p.key, sex) to Pair(it.take(10), v(vals, p.key, sex).second))
                                // Any edit clears the current info message.
                                infoMsg.value = null
                            },
                            Modifier.weight(1f),
                            singleLine = true, isError = loN?.isNaN() == true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            label = { Text("Min") },
                            placeholder = { placeholderLow(defHintRaw) }
                        )
                        Text("–", color = cs.onSurfaceVariant)
                        OutlinedTextField(
                            hi, {
                                vals.value = vals.value + (k(p.key, sex) to Pair(v(vals, p.key, sex).first, it.take(10)))
                                infoMsg.value = null
                            },
                            Modifier.weight(1f),
                            singleLine = true, isError = hiN?.isNaN() == true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            label = { Text("Max") },
                            placeholder = { placeholderHigh(defHintRaw) }
                        )
                    }
                }
                OutlinedTextField(
                    units.value[p.key] ?: "", {
                        // Unit text is cut to 20 characters. A parameter with no stored unit shows
                        // an empty field.
                        units.value = units.value + (p.key to it.take(20))
                        infoMsg.value = null
                    }, Modifier.fillMaxWidth()
                        .testTag("lab_range_unit_${p.key}"),
                    singleLine = true,
                    label = { Text("Unit") },
                    placeholder = { placeholderUnit(p) }
                )
            }
        }
    }
}
