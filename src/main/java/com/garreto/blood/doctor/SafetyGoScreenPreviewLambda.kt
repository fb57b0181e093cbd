/*
 * Builds the message preview in three lines. The first is a header that depends on the contact's
 * mode. The second is a sentence made from the provider's first name, the area text and the return
 * time. The third is a closing note from SafetyText.noPatient.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** The preview of what the contact gets, or what a link shows. */
private class `SafetyGoScreenPreviewLambda`(
    private val contact: SafetyContact,
    private val backBy: Long,
    private val booking: HomeBooking,
    private val areaText: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            if (contact.mode == "link") {
                SafetyText.linkSees()
            } else {
                SafetyText.getsNews(contact.name.orEmpty())
            },
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // timeWhole turns backBy into display text plus a flag, and both go straight into
        // SafetyText.preview.
        val (backText, isWhole) = timeWhole(backBy)
        Text(
            SafetyText.preview(
                safetyFirstName(booking.providerName),
                areaText,
                backText,
                isWhole,
            ),
            fontSize = 15.sp,
        )
        Text(
            SafetyText.noPatient(),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
