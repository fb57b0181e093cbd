/*
 * Renders the TrxID step of a payment claim as a column with an explanation, a single-line input
 * and an error line. Every edit is cleaned before it is written to the trx state passed in by the
 * caller, so that state only ever holds upper-case ASCII letters and digits, at most 10 of them.
 * This class reads errorMsg but never sets it; the message shown comes from whoever owns that
 * state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

// Form for the bKash TrxID of a payment, so the doctor can find it.
internal class PayClaimFields(
    private val trx: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tr(
                    "Giving the TrxID helps the doctor find your payment.",
                    "TrxID দিলে ডাক্তার সহজে আপনার টাকা খুঁজে পাবেন।",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            // An empty TrxID is allowed; anything else must be exactly 10 characters.
            val trxTooLong = trx.value.isNotEmpty() && trx.value.length != 10
            // Each raw edit is filtered, upper-cased and cut to 10 characters. For example, typing
            // "ab-12 ৩" stores "AB12": the hyphen and space are not letters or digits, and the
            // Bengali digit has a code of 128 or more. Because of the cap, trxTooLong can only be
            // true for lengths 1 to 9, and a pasted 12-character ID keeps only its first 10.
            OutlinedTextField(
                trx.value,
                { raw ->
                    // Keep only ASCII letters/digits, upper-cased, at most 10.
                    trx.value = raw
                        .filter { it.isLetterOrDigit() && it.code < 128 }
                        .uppercase()
                        .take(10)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("pay_trxid"),
                label = { Text("TrxID") },
                placeholder = { Text("XXXXXXXXXX") },
                isError = trxTooLong,
                supportingText = {
                    Text(
                        tr(
                            "10 English letters/digits, from the bKash message",
                            "bKash মেসেজের ১০ অক্ষরের TrxID (ইংরেজি অক্ষর ও সংখ্যা)",
                        ) + " · ${num(trx.value.length)}/${num(10)}",
                    )
                },
                singleLine = true,
            )
            // Shown under the field whatever its value, including null.
            ErrorText(errorMsg.value)
        }
    }
}
