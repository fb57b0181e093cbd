/*
 * Builds the "get again" dialog that resends an existing prescription to one chosen pharmacy, plus
 * the short texts it shows. RxAgainDialog keeps a busy flag and an error text in remembered state
 * and hands setters for both to launchSend, which calls RxNet.sendPharmacy in the dialog's
 * coroutine scope. While busy is true the send and cancel buttons are disabled and outside
 * dismissal is dropped, so the dialog stays up until the request settles. On success the caller's
 * onSent runs; on failure the text stored by launchSend reaches SendErrorCard on the next
 * recomposition.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.tr
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Each text is a function, so tr is called again on every use rather than once when the object is
 * first loaded.
 */
object RxAgain {
    fun button(): String {
        return tr("Get again", "আবার নিন")
    }

    fun send(): String {
        return tr("Send", "পাঠান")
    }

    /**
     * Picks the confirmation by order mode: with mode "online" and pharmacyName "X" the English
     * text is "Order sent to X. Pay when the medicines arrive.", and any other mode gives "Sent to
     * X".
     */
    fun sent(o: RxOrder): String {
        if (o.mode == "online") {
            return tr("Order sent to " + o.pharmacyName + ". Pay when the medicines arrive.", o.pharmacyName + "-এ অর্ডার গেছে। ওষুধ পৌঁছালে দাম দেবেন।")
        }
        return tr("Sent to " + o.pharmacyName, o.pharmacyName + "-এ পাঠানো হয়েছে")
    }

    fun shopText(): String {
        return tr("The same prescription goes to this shop again. You'll collect at the shop.", "একই প্রেসক্রিপশন আবার এই দোকানে যাবে। দোকানে গিয়ে নেবেন।")
    }

    fun title(shop: String): String {
        return tr("Get again from $shop", "$shop থেকে আবার নিন")
    }
}

/**
 * "Send this prescription again" to the pharmacy [p]. The dialog shows the
 * shop, its estimate and any stock warning, and sends only when the user
 * taps send.
 */
@Composable
fun RxAgainDialog(
    rxId: String,
    p: PharmOption,
    onDismiss: () -> Unit,
    onSent: () -> Unit,
) {
    // The scope is tied to this composable, and busy and errorText survive recomposition; both are
    // changed only through the lambdas passed to launchSend.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf<String?>(null) }

    // Dismissal is ignored while a send is in flight.
    fun dismissIfIdle() {
        if (!busy) onDismiss()
    }

    val title = RxAgain.title(p.name)

    // Both ways out are blocked while busy: outside dismissal goes through dismissIfIdle and the
    // cancel button is disabled.
    FormDialog(
        title = title,
        onDismiss = ::dismissIfIdle,
        content = {
            Column(
                modifier = Modifier.testTag("rx_again_dialog"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                IconLine(R.drawable.ic_storefront, RxAgain.shopText())
                // The closed-now line is passed only when openNow is false; otherwise both
                // arguments are null.
                ShopShutLines(null, if (p.openNow) null else DeliveryText.closedNow())
                // Warn about items the shop may not have in stock.
                if (p.keepsStock && p.missing.isNotEmpty()) {
                    // Names are joined with a comma and a space, so missing ["A", "B"] gives "May
                    // not have: A, B".
                    SmallNote(
                        tr(
                            "May not have: ",
                            "না-ও থাকতে পারে: ",
                        ) + p.missing.joinToString(", "),
                    )
                }
                IconLine(
                    R.drawable.ic_payments,
                    PharmEstimateText.line(p.estimate),
                )
                SendErrorCard(errorText)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launchSend(
                        scope = scope,
                        busy = { busy = it },
                        error = { errorText = it },
                        rxId = rxId,
                        p = p,
                        onSent = onSent,
                    )
                },
                enabled = !busy,
                modifier = Modifier.testTag("rx_again_send"),
            ) {
                ButtonContent(busy, RxAgain.send())
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text(cancelVerb()) }
        },
    )
}

/**
 * Fire the send and settle the UI: on success [onSent] runs, on failure the
 * error text is shown; either way the busy flag is cleared afterwards.
 */
private fun CoroutineScope.launchSend(
    scope: CoroutineScope,
    busy: (Boolean) -> Unit,
    error: (String?) -> Unit,
    rxId: String,
    p: PharmOption,
    onSent: () -> Unit,
) {
    scope.launch {
        busy(true)
        // The previous error is cleared before the request, so an old message does not stay on
        // screen during a retry.
        error(null)
        val result = try {
            // The third argument is the fixed value "shop"; the returned value is only wrapped as
            // a success and never read afterwards.
            Result.success(RxNet.sendPharmacy(rxId, p.id, "shop"))
        } catch (e: Throwable) {
            // Cancellation passes through; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { onSent() }
            .onFailure { error(it.userText()) }
        busy(false)
    }
}
