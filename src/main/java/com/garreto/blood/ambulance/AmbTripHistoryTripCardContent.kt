/*
 * Renders the body of one closed ambulance trip card as a column: closing time, route, optional
 * car, then one of two branches. When `driver` is true, only a receipt tag is shown. Otherwise the
 * card shows the driver name, the agreed fare and an invoice button. The button's click handler
 * writes the trip's invoice id into `InvoiceNav`'s shared `show` state.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Areas
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.InvoiceText

@Composable
internal fun AmbTripHistoryTripCardContent(
    t: TripRow,
    car: String,
    driver: Boolean,
    cs: ColorScheme
) {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            InvoiceText.dateTime(t.closedAt, isBangla()),
            style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold
        )
        // The route is the area label, plus " → destLabel" only when `destLabel` is non-blank. A
        // blank destination leaves just the area label.
        IconLine(
            R.drawable.ic_map,
            Areas.label(t.district, t.upazilaId, null) +
                (if (t.destLabel.isNotBlank()) " → ${t.destLabel}" else "")
        )
        // The car row is omitted entirely when `car` is blank.
        if (car.isNotBlank()) IconLine(R.drawable.ic_ambulance, car)
        if (driver) {
            // The driver only sees whether a receipt was handed out.
            if (t.hasReceipt) {
                Tag(
                    TripText.receiptGiven(),
                    cs.tertiaryContainer, cs.onTertiaryContainer
                )
            }
        } else {
            IconLine(R.drawable.ic_badge, TripText.driver(t.driverName))
            // A null `agreedFare` hides the fare line altogether.
            t.agreedFare?.let {
                Text(
                    TripText.fare(it.toInt()), style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
            if (t.invoiceId.isNotBlank()) {
                // Keyed on `t`, so the same click lambda is reused across recompositions until a
                // different trip row is passed in.
                val openInvoice = remember(t) {
                    {
                        // Opening the invoice only sets shared navigation state.
                        InvoiceNav.show.value = InvoiceNav.Show(t.invoiceId)
                    }
                }
                TextButton(
                    openInvoice,
                    Modifier.heightIn(min = 48.dp).testTag("trip_receipt")
                ) {
                    TripReceiptButtonContent(t)
                }
            }
        }
    }
}

/**
 * Button label built from the trip's receipt number and receipt total.
 */
@Composable
private fun TripReceiptButtonContent(t: TripRow) {
    Text(TripText.receipt(t.receiptNo, t.receiptTotal))
}
