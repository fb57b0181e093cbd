package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.BackTopBar

/** The photo order panel's top bar; its title depends on whether the order was sent. */
@Composable
internal fun PhotoOrderTopBar(
    order: PharmOrder,
    onDismiss: () -> Unit,
) {
    // Only the exact status "sent" selects accept; every other status shows the tag title.
    val title = if (order.status == "sent") PhotoOrderText.accept() else PhotoOrderText.tag()
    BackTopBar(title, onDismiss)
}
