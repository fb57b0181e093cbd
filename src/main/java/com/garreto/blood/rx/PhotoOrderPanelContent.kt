/*
 * Shows one pharmacy order in a full-screen dialog. The panel lists the patient name with a tag,
 * the note, address, phone and the shop's answer, then a photo button, then either the accept part
 * or the order steps. PhotoOrderPanel owns the viewing flag and passes it to
 * PhotoOrderPanelContent, whose invoke builds the scaffold body from the padding that Scaffold
 * supplies. The photo button sets the flag, and PhotoOrderPanel then draws PhotoViewDialog until
 * that dialog's callback clears it. onResolved goes to DetailDialog, the top bar and both lower
 * parts, while onAlreadySorted reaches only OrderStepsPart.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.work.phoneText

/** The shop's panel for a photo order, over its orders: the order, its photo, then accept or the order's steps. */
@Composable
fun PhotoOrderPanel(order: PharmOrder, onResolved: () -> Unit, onAlreadySorted: () -> Unit) {
    // remember keeps the flag across recompositions, and starting at false means the photo viewer
    // is closed when the panel first opens.
    val viewing = remember { mutableStateOf(false) }
    DetailDialog(onResolved, false, true) {
        // A fresh PhotoOrderPanelContent is built here and invoked at once with the scaffold's
        // inner padding, so the viewing flag is the only state it carries between recompositions.
        Scaffold(topBar = { PhotoOrderTopBar(order, onResolved) }) { PhotoOrderPanelContent(order, onResolved, onAlreadySorted, viewing)(it) }
    }
    // Drawn only while viewing is true; the callback sets the flag back to false, which removes
    // the viewer on the next recomposition.
    if (viewing.value) PhotoViewDialog(order.id, 0, 1, { viewing.value = false })
}

/**
 * Bundles the order and callbacks so the body can be written as an invoke that takes the scaffold
 * padding; onStale is passed only to OrderStepsPart.
 */
private class PhotoOrderPanelContent(
    private val order: PharmOrder,
    private val onDone: () -> Unit,
    private val onStale: () -> Unit,
    private val viewing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Scaffold padding comes before verticalScroll so the content clears the top bar, while
        // the 16 dp padding after it sits inside the scrolling area and moves with the content.
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .testTag("photo_order_panel"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // пацієнт + мітка
            val scheme = MaterialTheme.colorScheme
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all leftover row width, which keeps the tag at the far
                // end; a blank name shows a dash.
                Text(
                    text = order.patientName.ifBlank { "—" },
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                Tag(PhotoOrderText.tag(), scheme.secondaryContainer, scheme.onSecondaryContainer)
            }
            // коментар пацієнта
            if (order.note.isNotBlank()) {
                Text("“${order.note}”", style = MaterialTheme.typography.bodyMedium)
            }
            // куди віддати/чим дзвонити — IconLine
            if (order.address.isNotBlank()) {
                // Each contact line appears only when its field is non-blank, so an order with
                // neither leaves no gap.
                IconLine(R.drawable.ic_location_on, order.address)
            }
            if (order.phone.isNotBlank()) {
                IconLine(R.drawable.ic_call, phoneText(order.phone))
            }
            // відповідь магазину
            if (order.got != null) {
                // Only the exact string yes gets the tertiary colour; any other non-null value is
                // shown in the error colour, and null hides the line entirely.
                val gotColor = if (order.got == "yes")
                    scheme.tertiary else scheme.error
                Text(
                    PhotoOrderText.shopGot(order.got),
                    color = gotColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // відкриває перегляд фото
            Button(
                onClick = { viewing.value = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("photo_see_shop"),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text(PhotoOrderText.seeShop())
            }
            HorizontalDivider(color = scheme.outlineVariant)
            // надіслане — прийняти, інакше — кроки замовлення
            if (order.status == "sent") {
                // Only a status of exactly sent shows the accept part; every other value, blank
                // included, falls through to the order steps.
                PhotoAcceptPart(order, onDone)
            } else {
                OrderStepsPart(order, onDone, onStale)
            }
        }
    }
}
