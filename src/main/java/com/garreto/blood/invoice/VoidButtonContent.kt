/*
 * Supplies the void button's label by passing the busy flag and English and Bengali text for
 * "Void", picked through tr, to ButtonContent.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
private fun RowScope.VoidButtonContent(busy: Boolean) {
    ButtonContent(busy, tr("Void", "বাতিল করুন"))
}
