/*
 * Shows the current `errorMsg` value as a list item through ErrorText, recomposing when the
 * message changes.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ErrorText

@Composable
fun LazyItemScope.ReceiptsErrorItem(errorMsg: androidx.compose.runtime.MutableState<String?>) {
    ErrorText(errorMsg.value)
}
