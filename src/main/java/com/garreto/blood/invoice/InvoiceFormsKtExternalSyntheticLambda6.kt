/*
 * Restart callback for a lab order composable. It passes the captured order, onClick and changed,
 * along with the composer and new flags.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.LabOrder

class InvoiceFormsKtExternalSyntheticLambda6(
    val order: LabOrder,
    val onClick: () -> Unit,
    val changed: Int,
    val classId: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        // classId 0 restarts the card, and any other value restarts the sheet.
        when (classId) {
            0 -> restartLabOrderCard(order, onClick, changed, composer, changedFlags)
            else -> restartLabOrderSheet(order, onClick, changed, composer, changedFlags)
        }
    }
}
