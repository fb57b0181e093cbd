/*
 * Builds the top item of the pharmacy-pick list from state that the caller owns and passes in. In
 * "shop" mode it shows a QR-scan button, a name search field, a six-character shop-code field with
 * a Find button, and a heading for the list below. Any other mode shows only a short delivery
 * note. Both modes end with an area filter bar that sets showArea to true. The scan and code
 * actions are forwarded to pharmacyPickDialogScan and pharmacyPickDialogSendByCode, which share
 * busy and errorMsg, and each button is enabled only while busy is null.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.listings.FilterBar
import com.garreto.blood.listings.areaText
import kotlinx.coroutines.CoroutineScope

/**
 * All MutableState fields come from the caller, so values typed here persist only while the caller
 * keeps passing the same state objects.
 */
class PharmacyPickLazyItem(
    private val mode: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rx: Rx,
    private val onSent: (String) -> Unit,
    private val busy: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val nameQuery: MutableState<String>,
    private val shopCode: MutableState<String>,
    private val district: MutableState<String?>,
    private val showArea: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Only the exact string "shop" takes this branch. Every other mode, including "online",
        // gets the delivery note instead.
        if (mode == "shop") {
            Button(
                onClick = {
                    scanShop(
                        context = context,
                        errorMsg = errorMsg,
                        scope = scope,
                        busy = busy,
                        rx = rx,
                        onSent = onSent
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = busy.value == null,
                shape = RoundedCornerShape(12.dp),
            ) { with(PharmacyPickBusyContent(busy)) { Content() } }
            Spacer(Modifier.height(8.dp))
            // Find by shop name or by the 6-char code.
            OutlinedTextField(
                value = nameQuery.value,
                onValueChange = { nameQuery.value = it.take(60) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(tr("Find a shop by name or district", "দোকান/জেলা দিয়ে খুঁজুন")) },
                leadingIcon = { Icon(Icons.Default.Search, null) },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = shopCode.value, onValueChange = { shopCode.value = it.uppercase().filter { c -> c.isLetterOrDigit() }.take(6) },
                    modifier = Modifier.weight(1f), singleLine = true,
                    label = { Text(tr("Shop code", "দোকানের কোড")) },
                )
                Spacer(Modifier.width(8.dp))
                OutlinedButton(
                    onClick = {
                        sendByShopCode(
                            state = shopCode,
                            scope = scope,
                            busy = busy,
                            errorMsg = errorMsg,
                            rx = rx,
                            onSent = onSent
                        )
                    },
                    enabled = busy.value == null && shopCode.value.length == 6,
                    shape = RoundedCornerShape(12.dp),
                ) { Text(tr("Find", "খুঁজুন")) }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                if (nameQuery.value.isBlank()) tr("Shops near you", "কাছের দোকান") else tr("Shops with this name", "এই নামের দোকান"),
                style = MaterialTheme.typography.labelLarge,
            )
        } else {
            Text(
                tr(
                    "Only pharmacies that deliver. You pay the shop when the medicines arrive — Lifolo doesn't take money.",
                    "\u09b6\u09c1\u09a7\u09c1 \u09af\u09be\u0981\u09b0\u09be \u09ac\u09be\u09b8\u09be\u09af\u09bc \u09aa\u09cc\u0981\u099b\u09c7 \u09a6\u09c7\u09a8\u0964 \u0993\u09b7\u09c1\u09a7 \u09aa\u09cc\u0981\u099b\u09be\u09b2\u09c7 \u09a6\u09cb\u0995\u09be\u09a8\u0995\u09c7 \u09a6\u09be\u09ae \u09a6\u09c7\u09ac\u09c7\u09a8 \u2014 Lifolo \u099f\u09be\u0995\u09be \u09a8\u09c7\u09af\u09bc \u09a8\u09be\u0964",
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Area filter for the shop list.
        FilterBar(areaText(district.value, null), { showAreaPicker(state = showArea) })
    }

    /**
     * This wrapper forwards its arguments unchanged. The call site passes the class's own fields,
     * which these parameters shadow.
     */
    private fun scanShop(
        context: Context,
        errorMsg: MutableState<String?>,
        scope: CoroutineScope,
        busy: MutableState<String?>,
        rx: Rx,
        onSent: (String) -> Unit,
    ) {
        pharmacyPickDialogScan(context, errorMsg, scope, busy, rx, onSent)
    }

    /**
     * This only ever sets the flag to true. Nothing in this class resets it to false.
     */
    private fun showAreaPicker(state: MutableState<Boolean>) {
        state.value = true
    }

    private fun sendByShopCode(
        state: MutableState<String>,
        scope: CoroutineScope,
        busy: MutableState<String?>,
        errorMsg: MutableState<String?>,
        rx: Rx,
        onSent: (String) -> Unit,
    ) {
        // The code is read at click time, so the request uses the already-normalized six-character
        // value in the field.
        pharmacyPickDialogSendByCode(scope, busy, errorMsg, rx, onSent, state.value)
    }
}
