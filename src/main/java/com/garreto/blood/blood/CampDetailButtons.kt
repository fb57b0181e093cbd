/*
 * Draws the edit and cancel buttons of a camp detail view inside a flow row. Edit calls onEdit,
 * while cancel only sets asking to true and leaves the follow-up to whoever reads that state. Both
 * buttons read busy.value during composition, so they are disabled while busy is true.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton

internal class CampDetailButtons(val onEdit: () -> Unit, val asking: MutableState<Boolean>, val busy: MutableState<Boolean>) {

    @Composable
    operator fun FlowRowScope.invoke() {
        OutlinedButton(onEdit, Modifier.heightIn(min = 48.dp).testTag("camp_edit"), !busy.value) { Text(CampText.change()) }
        // The lambda is remembered per asking state, so TextButton gets the same instance across
        // recompositions.
        TextButton(remember(asking) { { asking.value = true } }, Modifier.heightIn(min = 48.dp).testTag("camp_cancel"), !busy.value) {
            Text(CampText.cancelCamp())
        }
    }
}
