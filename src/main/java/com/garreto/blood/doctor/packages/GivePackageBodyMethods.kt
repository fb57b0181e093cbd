/*
 * Renders a chip for each key in PkgLogic.METHODS, labelled through PkgText.method. Tapping a chip
 * stores its key in the shared method state, and the chip whose key equals that value shows as on.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

// One selectable chip per payment method inside a FlowRow.
@Composable
internal fun FlowRowScope.MethodChips(method: MutableState<String>) {
    PkgLogic.METHODS.forEach { m ->
        PkgChip(
            text = PkgText.method(m),
            on = m == method.value,
            onClick = { method.value = m },
            modifier = Modifier.testTag("pkg_give_m_$m"),
        )
    }
}
