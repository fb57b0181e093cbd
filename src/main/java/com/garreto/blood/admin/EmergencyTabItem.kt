/*
 * Shows a header item for the admin emergency tab: a full-width button, then the current error and
 * info messages. The button only sets the shared creating flag to true. The caller owns all three
 * MutableState values. This class writes creating and reads errorMsg and infoMsg, so the item
 * recomposes whenever another part of the app changes them.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText

/** Button that starts creating a new emergency, followed by the error and info messages. */
internal class EmergencyTabItem(
    private val creating: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
) {
        /**
         * As an extension on LazyItemScope, this can only be called from inside a lazy list item.
         */
        @Composable
        fun LazyItemScope.Content() {
            Button(
                onClick = { creating.value = true },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text(tr("+ New emergency (use Emergency screen)", "+ নতুন জরুরি (জরুরি স্ক্রিন ব্যবহার করুন)")) }
            // Both messages are read during composition, so setting either state elsewhere
            // refreshes this item.
            ErrorText(errorMsg.value)
            InfoText(infoMsg.value)
        }
}
