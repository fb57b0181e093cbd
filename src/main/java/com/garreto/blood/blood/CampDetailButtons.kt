package com.garreto.blood.blood

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.ButtonsKt

internal class CampDetailButtons(val onEdit: () -> Unit, val asking: MutableState<Boolean>, val busy: MutableState<Boolean>) : (FlowRowScope, Composer, Int) -> Unit {

    override fun invoke(p0: FlowRowScope, p1: Composer, p2: Int) {
        // Skip only when the inputs are unchanged and the composer allows skipping.
        if ((p2 and 0x11) != 16 || !p1.skipping) {
            // Both buttons are disabled while busy is true and stay at least 48 dp tall. Reading
            // busy.value here means a change to it recomposes them.
            ButtonsKt.OutlinedButton(onEdit, Modifier.heightIn(min = 48.dp).testTag("camp_edit"), !busy.value, null, null, null, null, null, null, ComposableSingletonsCampsKt.editButtonContent, p1, 805306416, 504)
            
            // The group key must stay the same between compositions, or the remembered lambda is
            // not found and gets rebuilt.
            p1.startReplaceGroup(-357195546)
            val askingChanged = p1.changed(asking)
            val nextValue = p1.rememberedValue()
            // The lambda is rebuilt only when asking is a different state object or nothing is
            // stored yet, so TextButton gets the same instance across recompositions.
            val nextValueValue = if (askingChanged || nextValue == Composer.Empty) {
                val onCancel: () -> Unit = { asking.value = true }
                p1.updateRememberedValue(onCancel)
                onCancel
            }
            else { nextValue }
            p1.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            val castQualifiedVariable = nextValueValue as () -> Unit

            ButtonsKt.TextButton(castQualifiedVariable, Modifier.heightIn(min = 48.dp).testTag("camp_cancel"), !busy.value, null, null, null, null, null, null, ComposableSingletonsCampsKt.cancelButtonContent, p1, 805306416, 504)
            return
        }
        p1.skipToGroupEnd()
    }
}
