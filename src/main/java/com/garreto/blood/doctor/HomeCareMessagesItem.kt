/*
 * Shows the info message and then the error message, passing each value through even when it is
 * null. Reading value makes the item recompose when either state changes.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText

/** The current info message, then the current error message. */
internal class HomeCareMessagesItem(
    private val infoMsg: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        InfoText(infoMsg.value)
        ErrorText(errorMsg.value)
    }
}
