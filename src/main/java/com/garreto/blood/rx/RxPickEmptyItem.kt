/*
 * Shows the placeholder for a prescription list with no matches. Its wording depends on whether
 * prescriptions with tests or with medicines were wanted.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState

@Composable
private fun RxPickEmptyItem(forLab: Boolean) {
    // Both language variants branch on forLab in the same way, so the English and Bengali texts
    // always describe the same case.
    EmptyState(R.drawable.ic_list_alt,
        tr(if (forLab) "No prescription with tests" else "No prescription with medicines",
            if (forLab) "পরীক্ষা লেখা কোনো প্রেসক্রিপশন নেই"
            else "ওষুধ লেখা কোনো প্রেসক্রিপশন নেই"),
        null,
        Modifier.fillMaxWidth().padding(top = 24.dp))
}
