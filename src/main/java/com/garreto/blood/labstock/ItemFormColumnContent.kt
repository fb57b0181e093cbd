/*
 * Renders the item form's fields, each bound to a caller-owned MutableState, so typing or picking
 * a chip writes straight into that state and recomposition shows the new value. The caller reads
 * the same states when saving, and any message put into errState appears below the fields.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText

/** Űrlap-test: név, fajta, egység, alsó határ, megjegyzés, hiba. */
@Suppress("FunctionName") // Compose-komponens: PascalCase a konvenció
@androidx.compose.runtime.Composable
internal fun ItemFormColumnContent(
    nameState: androidx.compose.runtime.MutableState<String>,
    kindState: androidx.compose.runtime.MutableState<String>,
    unitState: androidx.compose.runtime.MutableState<String>,
    lowAtState: androidx.compose.runtime.MutableState<String>,
    noteState: androidx.compose.runtime.MutableState<String>,
    errState: androidx.compose.runtime.MutableState<String?>,
) {
    // Input is cut to its first 100 characters on every change, so longer pasted text is truncated
    // silently.
    OutlinedTextField(
        value = nameState.value,
        onValueChange = { nameState.value = it.take(100) },
        label = { Text(LabStockText.name()) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag("stock_item_name"),
    )
    FieldLabel(LabStockText.kindLabel())
    // A chip counts as selected when its option equals kindState.value, and picking one replaces
    // the whole value.
    ChoiceChips(
        options = LabStockText.KINDS, selected = kindState.value,
        label = LabStockText::kind, tag = "stock_kind",
        onPick = { kindState.value = it },
    )
    FieldLabel(LabStockText.unitLabel())
    ChoiceChips(
        options = LabStockText.UNITS, selected = unitState.value,
        label = LabStockText::unitName, tag = "stock_unit",
        onPick = { unitState.value = it },
    )
    // The low mark is kept as the raw text the user typed and is not parsed here.
    NumField(
        lowAtState.value, { lowAtState.value = it },
        LabStockText.lowMarkField(), "stock_item_low",
        helper = LabStockText.lowMarkHelp(),
    )
    NoteField(noteState.value, { noteState.value = it })
    // Placed last, so a save error shows under the fields that caused it.
    ErrorText(errState.value)
}
