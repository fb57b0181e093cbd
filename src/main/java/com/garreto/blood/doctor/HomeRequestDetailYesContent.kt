/*
 * Draws the yes button, which calls answer with true and shares its state holders with the reason
 * form. The button is disabled while busy is true or while cant is on.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import kotlinx.coroutines.CoroutineScope

/** The "yes" answer button; shows progress while busy unless "can't" is chosen. */
@Composable
internal fun HomeRequestDetailYesButton(m: Modifier, scope: CoroutineScope, busy: MutableState<Boolean>, cant: MutableState<Boolean>, reason: MutableState<String?>, err: MutableState<String?>, note: MutableState<String>, booking: HomeBooking, context: Context, onChanged: (String?, String?) -> Unit) {
    // Progress shows only when busy is true and cant is off. While cant is on, the disabled yes
    // button keeps its plain label even if busy is true.
    Button(onClick = {
            answer(scope, busy, reason, err, note, booking, context, onChanged, true)
        }, enabled = !busy.value && !cant.value,
            modifier = m.heightIn(min = 48.dp).testTag("home_reason_yes")
        ) { ButtonContent(busy.value && !cant.value, HomeBookText.yes()) }
}
