/*
 * Shows a top bar with a back action that calls onDismiss. The title reads "Order online" only
 * when mode is "online" and "Send to this shop" otherwise, with a Bengali version of each passed
 * to tr.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

class PharmacyPickTopBar(
    private val mode: String,
    private val onDismiss: () -> Unit,
) {
    @Composable
    fun Content() {
        BackTopBar(
            title = tr(
                if (mode == "online") "Order online" else "Send to this shop",
                if (mode == "online") "অনলাইনে অর্ডার" else "এই দোকানে দিন",
            ),
            onBack = onDismiss,
        )
    }
}
