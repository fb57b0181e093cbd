/*
 * Puts the English and Bengali "Full details: Privacy policy" label, via tr, into a row-scoped
 * slot.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable private fun RowScope.privacyBtn() {
    Text(tr("Full details: Privacy policy", "বিস্তারিত: প্রাইভেসি পলিসি"))
}
