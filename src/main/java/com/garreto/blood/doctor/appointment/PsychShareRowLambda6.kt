package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/**Button content for the caregiver sharing dialog.*/
internal class PsychShareRowLambda6(val
    /**Dialog open flag; the button clears it.*/
  open: MutableState<Boolean>) {
    /**
     * Clicking only sets the open flag to false; whatever reads that flag is what hides the
     * dialog.
     */
    @Composable operator fun invoke() {
        /**Button that closes the dialog.*/
        TextButton(onClick = { open.value = false }) {
            Text(tr("Close", "বন্ধ"))
        }
    }
}
