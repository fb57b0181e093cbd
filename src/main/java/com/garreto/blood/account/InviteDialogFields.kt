/*
 * Lays out the body of the invite dialog: an explanation, an email field, a hint from CareText and
 * the current error. It writes the email state on every edit and only reads errorMsg, so whoever
 * holds the same errorMsg state decides what failure text appears under the field.
 */
package com.garreto.blood.account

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
import com.garreto.blood.core.ui.SmallNote

@Composable
internal fun InviteDialogFields(email: MutableState<String>, errorMsg: MutableState<String?>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr(
                "The email they use (or will use) for Lifolo. If they haven't joined yet, the invitation waits until they log in with this email.",
                "যে ইমেইলে তিনি Lifolo-তে লগইন করেন (বা করবেন)। এখনো Lifolo ব্যবহার না করলে, এই ইমেইলে লগইন করলেই আমন্ত্রণটা পাবেন।",
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The field uses the email keyboard and a single line. Its label is not passed through tr,
        // so it reads "Email" in both languages.
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it.trim().take(200) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        SmallNote(CareText.inviteHint())
        // The message is passed as is, including null after a send has cleared it.
        ErrorText(errorMsg.value)
    }
}
