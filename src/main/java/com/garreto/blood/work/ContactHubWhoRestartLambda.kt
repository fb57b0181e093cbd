/*
 * Holds a HubWho and its pick callback so Compose can run one of two composables again; kind 0
 * selects the row restart and any other value selects the picker restart.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

/**
 * Recomposition restart for a [HubWho] composable; [kind] selects the target.
 */
class ContactHubWhoRestartLambda(
    private val who: HubWho?,
    private val onPick: ((Any?) -> Unit)?,
    private val changed: Int,
    private val kind: Int,
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, flags: Int): Any? =
        when (kind) {
            0 -> contactHubWhoRowRestart(who, onPick, changed, composer, flags)
            else -> contactHubWhoPickerRestart(who, onPick, changed, composer, flags)
        }
}
