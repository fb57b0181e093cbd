/*
 * Renders an outlined toggle whose on/off state lives in the caller-owned cant holder. Each tap
 * flips cant and sets err to null. Fill and border are recomputed from cant.value on every
 * recomposition.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.OutlinedButton

/** The "can't" toggle; its border and fill show whether it is on. Toggling clears the error. */
@Composable
internal fun HomeRequestDetailCantButton(
    m: Modifier,
    cant: MutableState<Boolean>,
    err: MutableState<String?>,
) {
    val scheme = MaterialTheme.colorScheme
    // When on, the button has a primaryContainer fill and a 2dp primary border. When off, it has a
    // transparent fill and a 1dp outline border. The content colour is primary in both states.
    // Clearing err on each flip keeps an error from the previous choice from showing after the
    // switch.
    OutlinedButton(onClick = {
        cant.value = !cant.value
        err.value = null
    }, modifier = m.heightIn(min = 48.dp).testTag("home_cant"),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (cant.value) scheme.primaryContainer else Color.Transparent,
            contentColor = scheme.primary,
        ),
        border = BorderStroke(if (cant.value) 2.dp else 1.dp,
            if (cant.value) scheme.primary else scheme.outline),
    ) {
        Text(HomeBookText.cant())
    }
}
