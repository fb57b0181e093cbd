/*
 * Fills a button with the take-back offer text and passes busy through.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun BankRequestDetailButtonContent(busy: Boolean) {
    ButtonContent(busy, OfferText.takeBack())
}
