/*
 * Builds two quantity inputs with Compose. The first is a row where the patient sends, changes or
 * withdraws how many of a unit they already have. The second is a picker where the needed count is
 * typed and a unit is chosen from the units MedQty gives for a form. The composables keep only the
 * draft text, an edit flag and an error in remembered state. Every result goes out through
 * callbacks, so the caller owns the real quantity and unit and must pass them back in before the
 * display changes. MedQty parses and names the values, and the core helpers tr, num and isBangla
 * localise the text.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.Button

/** Lets the patient state how many they already have; shows the given answer once it is known. */
@Composable
fun FindAnswerRow(unit: String, have: Int?, busy: Boolean, enabled: Boolean, onAnswer: (Int) -> Unit, onDismiss: () -> Unit) {
    // Keying on have resets the edit flag and draft to false and empty whenever the caller
    // delivers a new answer, so a stale draft never carries over.
    var editing by remember(have) { mutableStateOf(false) }
    var text by remember(have) { mutableStateOf("") }
    // The error has no key, so it survives a change of have; each path that leaves or re-enters
    // editing clears it by hand.
    var error by remember { mutableStateOf<String?>(null) }
    // A known answer shows as a summary until Change is pressed; with have null the form below is
    // always shown.
    if (have != null && !editing) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val said = if (isBangla()) "আপনার উত্তর: আছে — " + MedQty.text(have, unit)
                       else "You said: have " + MedQty.text(have, unit)
            Text(said, Modifier.weight(1f).testTag("find_said"),
                color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            // Prefills the draft with the current answer, so pressing Send straight away sends
            // that same number again.
            TextButton(onClick = {
                text = have.toString()
                error = null
                editing = true
            }, enabled = enabled) {
                Text(tr("Change", "বদলান"))
            }
        }
        // The early return keeps the summary and the form from both appearing in one composition.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(tr("How many do you have", "কতটা আছে"), style = MaterialTheme.typography.bodyMedium)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The field keeps at most four characters (it.take(4)), which matches the 9999 cap
            // passed to MedQty.parse below. Typing clears any shown error.
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it.take(4)
                    error = null
                },
                modifier = Modifier.width(88.dp).testTag("find_have_qty")
                    .semantics { contentDescription = tr("How many do you have", "কতটা আছে") },
                textStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true)
            Text(MedQty.unitWord(unit), Modifier.testTag("find_have_unit"), fontWeight = FontWeight.SemiBold)
            // The draft goes to MedQty.parse with a cap of 9999. A null result only sets the error
            // and sends nothing; a number leaves edit mode and goes to onAnswer.
            Button(onClick = {
                val n = MedQty.parse(text, 9999)
                if (n == null) {
                    error = if (isBangla()) "১ থেকে ৯৯৯৯-এর মধ্যে একটা সংখ্যা লিখুন"
                            else "Write a number from 1 to 9999"
                } else {
                    // If the caller answers with the same have value, the remembered state is not
                    // reset, so clearing editing here is what brings the summary back.
                    editing = false
                    onAnswer(n)
                }
            }, modifier = Modifier.testTag("find_have_send"), enabled = enabled) {
                ButtonContent(busy, tr("Send", "পাঠান"))
            }
        }
        ErrorText(error)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Before any answer the only way out is onDismiss. Once an answer exists, the choices
            // are to report zero or to drop the edit.
            if (have == null) {
                TextButton(onClick = onDismiss, modifier = Modifier.testTag("find_dismiss"), enabled = enabled) {
                    Text(tr("Not now", "এখন না"))
                }
            } else {
                // Answering 0 means none are left.
                TextButton(onClick = {
                    editing = false
                    error = null
                    onAnswer(0)
                }, modifier = Modifier.testTag("find_gone"), enabled = enabled) {
                    Text(tr("None left", "আর নেই"))
                }
                // Cancel only leaves edit mode without calling back, so the summary of the
                // previous have shows again.
                TextButton(onClick = {
                    editing = false
                    error = null
                }, enabled = enabled) {
                    Text(tr("Cancel", "বাতিল"))
                }
            }
        }
    }
}

/** The patient states the number. The default is a floor, never a recommendation. */
@Composable
fun QtyPicker(form: String, qty: Int, unit: String, onQty: (Int) -> Unit, onUnit: (String) -> Unit) {
    // The code assumes unitsFor returns at least one unit, since the single-unit branch reads
    // units[0].
    val units = MedQty.unitsFor(form)
    // The count is a typed field, not a scrolling wheel.
    var text by remember { mutableStateOf(num(qty)) }
    // Re-sync the field when the quantity changes from outside.
    androidx.compose.runtime.LaunchedEffect(qty) {
        // The text is reset only when it no longer parses to qty. For example, typing "12" calls
        // onQty(12), and the effect then finds parse("12") == 12 and keeps the typed text. An
        // outside change to 5 replaces it with num(5).
        val current = MedQty.parse(text)
        if (current != qty) text = num(qty)
    }
    Column(Modifier.fillMaxWidth().testTag("medfind_qty"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("How much do you need", "কতটা লাগবে"), style = MaterialTheme.typography.titleSmall)
        androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)) {
                // Non-digit characters are removed before storing. An input that fails to parse,
                // such as an empty field, updates the text but never calls onQty, so the caller
                // keeps its last valid count.
                androidx.compose.material3.OutlinedTextField(
                    value = text,
                    onValueChange = { raw ->
                        val d = raw.filter { it.isDigit() }
                        text = d
                        MedQty.parse(d)?.let { onQty(it) }
                    },
                    // A count's width: at a text field's default (280 dp) the unit buttons beside it got no room,
                    // and on a 320 dp screen they never settled.
                    modifier = Modifier.width(96.dp).testTag("qty_value").semantics { contentDescription = tr("How much do you need", "কতটা লাগবে") },
                    singleLine = true,
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Number))
            }
            // With several units, a segmented row marks the one equal to unit, and each item's
            // shape comes from its index and the list size. With one unit, only its name is shown
            // as text.
            if (units.size > 1) {
                androidx.compose.material3.SingleChoiceSegmentedButtonRow(Modifier.weight(1f)) {
                    units.forEach { u ->
                        SegmentedButton(selected = u == unit, onClick = { onUnit(u) },
                            shape = SegmentedButtonDefaults.itemShape(units.indexOf(u), units.size),
                            modifier = Modifier.testTag("qty_unit_" + u)) {
                            Text(MedQty.unitName(u), style = MaterialTheme.typography.labelLarge) }
                    }
                }
            } else {
                Text(MedQty.unitName(units[0]), Modifier.testTag("qty_unit_" + units[0]),
                    style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}

/**
 * A fixed 48dp icon button that shows a sign glyph with the given accessibility description. Its
 * glyph uses the primary colour when enabled and a 45% alpha onSurfaceVariant when disabled.
 */
@Composable
private fun StepButton(sign: String, description: String, enabled: Boolean, tag: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled,
        modifier = Modifier.size(48.dp).testTag(tag).semantics { contentDescription = description }) {
        Text(sign, fontSize = 24.sp,
            color = if (enabled) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
            fontWeight = FontWeight.SemiBold)
    }
}
