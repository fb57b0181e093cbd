/*
 * Exposes PhotoOrderButton as a standalone list item, passing the callback through unchanged.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable

@Composable
private fun RxPickPhotoItem(onPhoto: () -> Unit) {
    PhotoOrderButton(onPhoto)
}
