/*
 * Picks an icon, title and hint for an empty pharmacy list from the mode and the current name
 * search, then shows them in an EmptyState that spans the full width, padded 24 dp from the top.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState

/** Empty-state card shown when the pharmacy list has nothing to offer. */
@Composable
fun LazyItemScope.PharmacyEmptyStateContent(
    mode: String,        // "online" for delivery, anything else for in-store pickup
    nameQuery: MutableState<String>
) {
    val icon = if (mode == "online") R.drawable.ic_local_shipping else R.drawable.ic_storefront
    // Branch order matters: online mode wins even when a name is typed, so only pickup mode
    // switches to the "no shop with this name" wording.
    val title = when {
        mode == "online" -> tr("No pharmacy here sells online yet", "এখানে এখনো কোনো ফার্মেসি অনলাইনে বিক্রি করে না")
        // A query of only spaces counts as no query here.
        nameQuery.value.isNotBlank() -> tr("No shop with this name in the app", "এই নামে অ্যাপে কোনো দোকান নেই")
        else -> tr("No pharmacy in the app here yet", "এখানে এখনো অ্যাপে কোনো ফার্মেসি নেই")
    }
    // The hint depends on mode alone and ignores the name query.
    val hint = if (mode == "online") tr("Go to a pharmacy and show the QR.", "\u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf\u09a4\u09c7 \u0997\u09bf\u09af\u09bc\u09c7 QR \u09a6\u09c7\u0996\u09bf\u09af\u09bc\u09c7 \u0995\u09bf\u09a8\u09c1\u09a8\u0964") else tr("Show the QR at the counter instead.", "\u0995\u09be\u0989\u09a8\u09cd\u099f\u09be\u09b0\u09c7 QR \u09a6\u09c7\u0996\u09bf\u09af\u09bc\u09c7\u0993 \u0995\u09bf\u09a8\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964")
    EmptyState(
        icon = icon,
        title = title,
        hint = hint,
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp)
    )
}
