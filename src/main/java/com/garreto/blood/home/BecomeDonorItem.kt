/*
 * A home-screen composable that simply hands its click callback unchanged to BecomeDonorCard.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composable
import com.garreto.blood.account.BecomeDonorCard

/** "Become a donor" card. */
@Composable
internal fun BecomeDonorItem(onBecomeDonor: () -> Unit) {
    BecomeDonorCard(onBecomeDonor)
}
