/*
 * Shows SendErrorBar with whatever message the shared error state holds at each recomposition.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PharmacyPickErrorBar(
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    fun Content() {
        SendErrorBar(errorMsg.value)
    }
}
