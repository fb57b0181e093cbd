/*
 * Draws the supplier form's four text fields and an error line inside the caller's Column. Each
 * edit goes straight into the MutableState holders that saveSupplierForm later reads, so whatever
 * is stored here is what gets saved. Each change handler trims the input to a fixed length before
 * storing it, so the stored values never go past those limits. The error text is only read here
 * and is set by the save.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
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
import com.garreto.blood.R
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun ColumnScope.SupplierFormColumn(nameDelegate: MutableState<String>, phoneDelegate: MutableState<String>, addressDelegate: MutableState<String>, noteDelegate: MutableState<String>, errDelegate: MutableState<String?>) {
    var name by nameDelegate
    var phone by phoneDelegate
    var address by addressDelegate
    var note by noteDelegate
    val err by errDelegate
                // take(80) cuts long input instead of rejecting it, so pasting 85 characters keeps
                // the first 80.
                OutlinedTextField(name, { name = it.take(80) }, label = { Text(stockText(R.string.blood_supplier_name)) }, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("stock_supplier_name"))
                // The filter runs before take(20), so the limit counts only the characters that
                // are kept. For example, "(555) 123-4567" becomes "555 123-4567", which is 12
                // characters.
                OutlinedTextField(
                  phone,
                  // Keep only digits and common phone punctuation.
                  { phone = it.filter { ch -> ch.isDigit() || ch == '+' || ch == ' ' || ch == '-' }.take(20) },
                  label = { Text(stockText(R.string.blood_supplier_phone)) },
                  singleLine = true,
                  keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                  modifier = Modifier.fillMaxWidth().testTag("stock_supplier_phone")
                )
                // The address and note fields have no singleLine flag, so they can span several
                // lines, and both are capped at 160 characters.
                OutlinedTextField(address, { address = it.take(160) }, label = { Text(stockText(R.string.blood_supplier_address)) }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(note, { note = it.take(160) }, label = { Text(stockText(R.string.blood_supplier_note)) }, modifier = Modifier.fillMaxWidth())
                ErrorText(err)
}
