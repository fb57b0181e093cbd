/*
 * Shows the form for reporting an unsafe caller or home: an intro line, a phone field, a free-text
 * field and an error line. The caller owns all three states. The fields write to phone and text
 * only through the two filters below, and errorMsg is only read here. Each edit is cleaned before
 * it is stored, so typed input stays within 14 phone characters and 1200 text characters.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
fun SafetyReportDialogContent(phone: MutableState<String>, text: MutableState<String>, errorMsg: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(
            tr(
                "A caller or a home made you feel unsafe? The Carelink team gets this at once.",
                "কোনো কলার বা বাসায় অস্বস্তি বা বিপদ মনে হয়েছে? Carelink টিম সাথে সাথে খবর পাবে।"
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        OutlinedTextField(
            value = phone.value,
            onValueChange = { phone.filterPhone(it) },
            label = { Text(tr("Your phone", "আপনার ফোন")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The field accepts several lines and starts at three lines tall. Pasted text longer than
        // 1200 characters is cut at the end rather than rejected.
        OutlinedTextField(value = text.value, onValueChange = { text.limitText(it) },
            label = { Text(tr("Tell us what happened", "কী ঘটেছে বলুন")) },
            singleLine = false, minLines = 3, modifier = Modifier.fillMaxWidth())
        // Shows whatever message the send button last wrote into errorMsg.
        ErrorText(errorMsg.value)
    }
}

// Keeps only digits and '+', at most 14 characters.
private fun MutableState<String>.filterPhone(value: String) {
    // Spaces and dashes are dropped before the cut, so "+88 017-1234" becomes "+880171234" (10
    // characters). Only the first 14 kept characters survive.
    this.value = buildString { value.forEach { if (it.isDigit() || it == '+') append(it) } }.take(14)
}

private fun MutableState<String>.limitText(value: String) { this.value = value.take(1200) }
