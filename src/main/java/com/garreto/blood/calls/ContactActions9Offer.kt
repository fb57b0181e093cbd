/*
 * Picks the button shown after a failed call. When offer is true and a number is known, it shows a
 * phone-call button labelled by ContactActions9OfferLabel. Otherwise it shows Close. Either button
 * clears the caller's failure state.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone

/** After a failed call: offer a plain phone call when allowed and a number is known, otherwise just dismiss. */
@Suppress("FunctionName", "LambdaName")
internal class ContactActions9Offer(
    private val offer: Boolean,
    private val tel: String?,
    private val context: Context,
    private val failure: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Both conditions must hold. If offer is true but the number is null, control falls
        // through to Close.
        if (offer) {
            if (tel != null) {
                TextButton({
                    failure.value = null
                    callPhone(context, tel)
                }, Modifier.testTag("app_call_phone_fallback")) {
                    ContactActions9OfferLabel(tel)()
                }
                // Returning here stops the Close button from also being drawn beside the fallback.
                return
            }
        }
        TextButton({
            failure.value = null
        }) {
            Text(tr("Close", "বন্ধ করুন"))
        }
    }
}
