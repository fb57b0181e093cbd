/*
 * Restart callback shared by two composables. It replays the captured req, flag, both callbacks,
 * changed and defaults, using the current composer and the new flags.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.ambulance.AmbDriverReq

class InvoiceFormsKtExternalSyntheticLambda15(
    val req: AmbDriverReq,
    val flag: Boolean,
    val onPrimary: () -> Unit,
    val onSecondary: () -> Unit,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        // classId 0 restarts the panel, and any other value restarts the sheet.
        when (classId) {
            0 -> restartAmbDriverReqPanel(req, flag, onPrimary, onSecondary, changed, defaults, composer, changedFlags)
            else -> restartAmbDriverReqSheet(req, flag, onPrimary, onSecondary, changed, defaults, composer, changedFlags)
        }
    }
}
