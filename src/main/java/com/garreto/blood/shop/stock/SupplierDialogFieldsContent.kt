/*
 * Lays out the supplier form's four text fields and an error line in a vertical column spaced 8 dp
 * apart. Each field reads and writes a caller-owned MutableState, so whoever holds those states
 * sees every edit without extra callbacks; SupplierSaveButton takes the same kinds of state and
 * builds the supplier from them. Input is shaped as it is typed: the name is capped at 80
 * characters, address and note at 160, and the phone keeps only digits, '+', space and '-' up to
 * 20 characters.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun SupplierDialogFieldsContent(
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    addressState: MutableState<String>,
    noteState: MutableState<String>,
    errorMsgState: MutableState<String?>,
) {
    // Delegating with `by` means assigning nameValue writes straight into nameState, which
    // triggers recomposition wherever that state is read.
    var nameValue by nameState
    var phoneValue by phoneState
    var addressValue by addressState
    var noteValue by noteState
    // The error is only read here, never set; the save button writes it.
    val errorMsg by errorMsgState
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Supplier/factory name is the only mandatory field. Everything else is optional.
        OutlinedTextField(
            value = nameValue,
            onValueChange = { input -> nameValue = input.take(80) },
            label = { Text(tr("Supplier / factory name *", "সাপ্লায়ার / ফ্যাক্টরির নাম *")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("supplier_name"),
        )
        // The filter runs before take(20), so the cap counts kept characters only. For example,
        // pasting "+880 12-34(5)" drops the brackets and stores "+880 12-345".
        OutlinedTextField(
            value = phoneValue,
            onValueChange = { input ->
                // Keep digits plus common phone separators.
                phoneValue = input.filter { it.isDigit() || it == '+' || it == ' ' || it == '-' }.take(20)
            },
            label = { Text(tr("Phone (optional)", "ফোন (ঐচ্ছিক)")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        // Not single-line, so the address can wrap; text pasted past 160 characters is silently
        // cut rather than rejected.
        OutlinedTextField(
            value = addressValue,
            onValueChange = { input -> addressValue = input.take(160) },
            label = { Text(tr("Address (optional)", "ঠিকানা (ঐচ্ছিক)")) },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = noteValue,
            onValueChange = { input -> noteValue = input.take(160) },
            label = { Text(tr("Note (optional)", "নোট (ঐচ্ছিক)")) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Shows whatever message is currently in errorMsgState.
        ErrorText(errorMsg)
    }
}
