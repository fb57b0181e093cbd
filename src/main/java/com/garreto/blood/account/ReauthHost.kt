package com.garreto.blood.account

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.pay.PayReauthDialog

/** Shows the re-authentication dialog while a [Reauth] prompt is pending. */
@Composable
fun ReauthHost() {
    // Reading the prompt here brings the host back when it changes.
    if (Reauth.prompt.value == null) return
    PayReauthDialog({ Reauth.answer(false) }, Reauth.text(), tr("Log in and continue", "লগইন করে এগোন"), { Reauth.answer(true) })
}
