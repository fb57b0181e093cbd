/*
 * Lays out the body of the online-order dialog: delivery and opening details taken from the chosen
 * PharmOption, an estimate line, three controlled text fields, and any send error. It keeps no
 * state of its own. Each edit is length-capped and handed back through onAddress, onPhone or
 * onNote, and the caller passes the new value back in.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote

@Composable
internal fun OnlineOrderDialogContent(
    option: PharmOption,
    paused: String?,
    address: String,
    onAddress: (String) -> Unit,
    phone: String,
    onPhone: (String) -> Unit,
    note: String,
    onNote: (String) -> Unit,
    errorMsg: String?,
) {
    Column(Modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The delivery line is drawn only when DeliveryText returns non-blank text for the fee and
        // free-delivery threshold.
        val delivery = DeliveryText.delivery(option.deliveryFee, option.freeDeliveryOver)
        if (delivery.isNotBlank()) IconLine(R.drawable.ic_local_shipping, delivery)
        // The closed-now text is supplied only when paused is null and openNow is false, so a
        // paused shop never gets both lines.
        ShopShutLines(paused, if (paused == null && !option.openNow) DeliveryText.closedNow() else null)
        // Missing items are listed only for shops that keep stock; for example, missing [A, B]
        // gives the English line "May not have: A, B".
        if (option.keepsStock && option.missing.isNotEmpty()) SmallNote(
            tr("May not have: ", "না-ও থাকতে পারে: ") + option.missing.joinToString(", ")
        )
        IconLine(R.drawable.ic_payments, PharmEstimateText.line(option.estimate))
        OutlinedTextField(
            value = address,
            onValueChange = { onAddress(it.take(200)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Delivery address", "ঠিকানা")) },
            minLines = 2,
        )
        OutlinedTextField(
            value = phone,
            onValueChange = { onPhone(it.take(20)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Your phone", "আপনার ফোন")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
        )
        OutlinedTextField(
            value = note,
            onValueChange = { onNote(it.take(200)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Note (optional)", "বার্তা (ঐচ্ছিক)")) },
        )
        SmallNote(
            tr("Pay the shop when it arrives (cash on delivery). The shop sees your address and number only for this order.", "ওষুধ পৌঁছালে দোকানকে দাম দেবেন (ক্যাশ অন ডেলিভারি)। ঠিকানা আর নম্বর দোকান শুধু এই অর্ডারের জন্য দেখবে।")
        )
        SendErrorCard(errorMsg)
    }
}
