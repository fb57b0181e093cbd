/*
 * Renders the body of the prescription claim form as a column holding an instruction paragraph, a
 * code field, a mobile-number field and an inline error. The caller owns every MutableState, and
 * the same objects are passed to ClaimConfirmButton and launchClaim. Each keystroke is cleaned
 * here before it is stored, so the submit side only ever reads cleaned values. errorMsg is only
 * read here, while launchClaim clears it when a claim starts and sets it when the claim fails.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

/** The form body: the two inputs and the inline error. */
@Composable
internal fun ClaimForm(
    code: MutableState<String>,
    phone: MutableState<String>,
    careName: String?,
    errorMsg: MutableState<String?>,
) {
    // The children are spaced 10dp apart in the order they appear: instructions, code, phone, then
    // error.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr(
                "Write the code printed under the QR, and the mobile number given at the chamber — yours, " +
                    "or a family member's (add them in Profile → Caregivers & family). Each paper prescription " +
                    "is added with its own code.",
                "QR-\u098f\u09b0 \u09a8\u09bf\u099a\u09c7 \u09b2\u09c7\u0996\u09be \u0995\u09cb\u09a1 \u0986\u09b0 \u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7 \u09af\u09c7 \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09bf\u09b2 \u2014 \u0986\u09aa\u09a8\u09be\u09b0, \u0985\u09a5\u09ac\u09be \u09aa\u09b0\u09bf\u09ac\u09be\u09b0\u09c7\u09b0 \u09b8\u09a6\u09b8\u09cd\u09af\u09c7\u09b0 " +
                    "(\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u2192 \u0995\u09c7\u09af\u09bc\u09be\u09b0\u0997\u09bf\u09ad\u09be\u09b0 \u0993 \u09aa\u09b0\u09bf\u09ac\u09be\u09b0-\u098f \u09af\u09cb\u0997 \u0995\u09b0\u09c7 \u09b0\u09be\u0996\u09c1\u09a8)\u0964 \u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u0995\u09be\u0997\u099c\u09c7\u09b0 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09a4\u09be\u09b0 \u09a8\u09bf\u099c\u09c7\u09b0 \u0995\u09cb\u09a1 " +
                    "\u09a6\u09bf\u09af\u09bc\u09c7 \u0986\u09b2\u09be\u09a6\u09be \u0995\u09b0\u09c7 \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8\u0964",
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The code is normalised on every edit, and longer pasted input keeps only its first 10
        // characters. For example, "ab-12 cd" is upper-cased to "AB-12 CD" and filtered to
        // "AB12CD". isLetterOrDigit is Unicode-aware, so letters and digits from any script also
        // pass. ClaimConfirmButton enables only at exactly 10 characters, so shorter codes can't
        // be submitted.
        OutlinedTextField(
            value = code.value,
            onValueChange = { s ->
                // Upper-case, keep only letters and digits, at most 10 characters.
                val cleaned = s.uppercase().filter { it.isLetterOrDigit() }.take(10)
                code.value = cleaned
            },
            singleLine = true,
            label = { Text(RxText.codeLabel) },
            modifier = Modifier.fillMaxWidth(),
        )
        // The phone is only capped at 20 characters and not filtered. The phone keyboard type does
        // not stop pasted text, and launchClaim trims the value before sending it.
        OutlinedTextField(
            value = phone.value,
            onValueChange = { phone.value = it.take(20) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            label = { Text(RxText.claimPhoneCareHint(careName)) },
            modifier = Modifier.fillMaxWidth(),
        )
        // This shows whatever launchClaim last stored, which is the failure's userText() or null
        // after a new attempt starts.
        ErrorText(errorMsg.value)
    }
}
