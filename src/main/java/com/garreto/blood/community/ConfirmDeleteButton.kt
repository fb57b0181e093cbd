/*
 * Renders a Cancel button that dismisses the delete confirmation by setting the shared
 * confirmDelete flag back to false.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

@Composable
private fun ConfirmDeleteButton(confirmDelete: MutableState<Boolean>) {
    TextButton(onClick = { confirmDelete.value = false }) { Text(tr("Cancel", "বাতিল")) }
}
