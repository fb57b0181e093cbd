/*
 * Captures every parameter of a contact card or contact row composable so that it can be run
 * again. invoke forwards them all unchanged, together with the composer and the updated flags.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class CallButtonsLambda5(
    val name: String,
    val phone: String,
    val role: String,
    val note: String,
    val extra: String,
    val style: ContactStyle,
    val modifier: Modifier,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val onSecondaryClick: () -> Unit,
    val compact: Boolean,
    val highlighted: Boolean,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * classId 0 restarts the card and every other value restarts the row. Both get the same
     * arguments in the same order, so the field order must match both signatures.
     */
    override fun invoke(composer: Composer, updated: Int): Any? =
        when (classId) {
            0 -> contactCardRestart(
                name, phone, role, note, extra, style, modifier, onClick,
                enabled, onSecondaryClick, compact, highlighted, changed, changed1, defaults, composer, updated,
            )
            else -> contactRowRestart(
                name, phone, role, note, extra, style, modifier, onClick,
                enabled, onSecondaryClick, compact, highlighted, changed, changed1, defaults, composer, updated,
            )
        }
}
