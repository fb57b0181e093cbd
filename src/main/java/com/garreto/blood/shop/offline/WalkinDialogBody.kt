/*
 * Lays out the walk-in dialog over state holders the caller owns: typing writes into name and
 * phone, and the fee button passes those holders, busy and errorMsg to walkinSave in scope with
 * true as its last argument. The button stays off while busy is set or the name is blank.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.tr
import com.garreto.blood.work.latinDigits

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun WalkinDialogBody(
    scope: CoroutineScope,
    onSave: suspend (String, String?, Boolean) -> Boolean,
    name: MutableState<String>,
    phone: MutableState<String>,
    errorMsg: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedTextField(
            value = name.value,
            onValueChange = { v -> name.value = v.take(60) },
            label = { Text(tr("Name of donor", "ডোনারের নাম")) },
            singleLine = true, modifier = Modifier.fillMaxWidth().testTag("offline_walkin_name"),
        )
        OutlinedTextField(
            value = phone.value,
            // Latin digits and '+' only, at most 14 characters
            onValueChange = { v ->
                phone.value = latinDigits(v).filter { it.isDigit() || it == '+' }.take(14)
            },
            label = { Text(tr("Phone (optional)", "ফোন (ঐচ্ছিক)")) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
        SmallNote(tr("Gets the next serial of this chamber today.", "আজ এই চেম্বারের পরের সিরিয়াল পাবেন।"))
        ErrorText(errorMsg.value)
        val disabled = busy.value || name.value.isBlank()
        // Rebuilt only when scope or onSave change; the holders captured then are read at click
        // time, so new values are seen but swapped holders are not.
        val save = remember(scope, onSave) {
            {
                walkinSave(scope, busy, errorMsg, onSave, name, phone, true)
                // Gives the lambda a Unit result to match onClick, whatever walkinSave returns.
                Unit
            }
        }
        TextButton(
            onClick = save,
            enabled = !disabled,
            modifier = Modifier.testTag("offline_walkin_fee"),
        ) { Text(tr("Take fee now", "ফি নিন এখনই")) }
    }
}
