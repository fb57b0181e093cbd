/*
 * Draws a full-width, 48dp-high rounded button that fires onWrite, with the current error message
 * from errorMsg shown beneath it.
 */
package com.garreto.blood.rx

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

@Composable
internal fun LazyItemScope.PatientHistoryLabsButton(
    onWrite: () -> Unit,
    errorMsg: MutableState<String?>
) {
    Button(
        onClick = onWrite,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        // tr receives the English and Bengali labels together.
        Text(tr("Write prescription", "প্রেসক্রিপশন লিখুন"))
    }
    // Reading errorMsg.value here makes the error text recompose whenever the state changes.
    ErrorText(errorMsg.value)
}
