/*
 * Renders the body of a settings dialog for online prescription orders: an on/off switch, a
 * delivery radius, a fee, an optional note, and status messages. The caller owns all input state
 * as MutableState holders, so each edit writes straight back into them and the caller reads the
 * final values. The class stores nothing of its own. The fee field's supporting text comes from
 * the private helper below, which stacks a free-delivery hint above any fee error. Warnings appear
 * depending on the switch and on the home's delivery and location flags.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

/**
 * This class only ever clears feeError and never writes errorMsg; both are shown exactly as the
 * caller set them.
 */
internal class OnlineSettingsDialogContent(
    val home: PharmacyHome,
    val enabled: MutableState<Boolean>,
    val radius: MutableState<String>,
    val fee: MutableState<String>,
    val feeError: MutableState<String?>,
    val note: MutableState<String>,
    val errorMsg: MutableState<String?>,
) {
    /**
     * As an operator, it lets callers render an instance as content().
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    tr("Take prescription orders and deliver", "প্রেসক্রিপশনের অর্ডার নিই, বাসায় পৌঁছে দিই"),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                // The switch only flips the flag; nothing is checked against the home here.
                Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
            }
            OutlinedTextField(
                value = radius.value,
                onValueChange = { input -> radius.value = input.filter { it.isDigit() }.take(2) },
                label = { Text(tr("Delivery radius (km)", "ডেলিভারি এলাকা (কিমি)")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = fee.value,
                onValueChange = { input -> fee.value = input.take(40); feeError.value = null },
                label = { Text(tr("Delivery fee", "ডেলিভারি চার্জ")) },
                supportingText = { OnlineSettingsFeeSupport(home, feeError) },
                singleLine = true,
                isError = feeError.value != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth().testTag("online_fee"),
            )
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(120) },
                label = { Text(tr("Shipping note (optional)", "শিপিং নোট (ঐচ্ছিক)")) },
                modifier = Modifier.fillMaxWidth(),
            )
            SmallNote(
                tr(
                    "Orders come only from verified prescriptions. Customers pay you directly — Medinest takes nothing.",
                    "অর্ডার আসবে শুধু যাচাই করা প্রেসক্রিপশন থেকে। ক্রেতা টাকা সরাসরি আপনাকে দেবেন — Medinest কিছু নেয় না।",
                ),
            )
            // Shown only while orders are switched on but the home has delivery turned off.
            if (enabled.value && !home.delivery) {
                Text(
                    DeliveryText.deliveryOff(),
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("online_delivery_off"),
                )
            }
            // Shown whatever the switch state, whenever the home lacks a location.
            if (!home.hasLocation) {
                Text(tr("Add your shop's location first (edit your pharmacy).", "আগে দোকানের লোকেশন দিন (ফার্মেসির তথ্য বদলে)।"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            ErrorText(errorMsg.value)
        }
    }
}

@Composable
private fun OnlineSettingsFeeSupport(home: PharmacyHome, feeError: MutableState<String?>) {
    // The hint is null when feeHint returns none for this freeDeliveryOver value.
    val hint: String? = DeliveryText.feeHint(home.freeDeliveryOver)
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        if (hint != null) Text(text = hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.tertiary)
        // The hint and the error can both show, with the error below the hint.
        feeError.value?.let { Text(text = it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}
