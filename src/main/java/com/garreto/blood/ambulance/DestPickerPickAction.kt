/*
 * Handles picking a destination entry: it always clears open, then opens the list for a "pick"
 * Dest, switches to typed hospital entry for a null Dest, or reports a fixed Dest and leaves
 * hospital mode.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import kotlin.text.trim

internal class DestPickerPickAction(private val d: Dest?, private val onChange: (Dest?) -> Unit, private val open: MutableState<Boolean>, private val listOpen: MutableState<Boolean>, private val hospMode: MutableState<Boolean>, private val hospText: MutableState<String>) : Function0<Unit> {
    override operator fun invoke() {
        open.value = false
        if (d?.kind == "pick") listOpen.value = true
        else {
            if (d == null) {
                hospMode.value = true
                // For example, "  ab " trims to "ab", which has length 2, so onChange receives
                // null.
                val s = hospText.value.trim()
                // Free-text hospital names shorter than three characters clear the selection.
                onChange(if (s.length >= 3) Dest(kind = "hospital", name = s) else null)
            } else {
                hospMode.value = false
                onChange(d)
            }
        }
    }
}
