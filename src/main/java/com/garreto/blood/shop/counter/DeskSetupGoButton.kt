/*
 * Renders the confirm button of desk setup: a tap clears the shared sure flag and, when pick holds
 * a choice, launches deskSetupSubmit on the caller's scope with that choice and the shared name,
 * busy and error states.
 */
package com.garreto.blood.shop.counter

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DeskSetupGoButton(
    scope: CoroutineScope,
    context: Context,
    sure: MutableState<Boolean>,
    pick: MutableState<Triple<String, String, String>?>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    name: MutableState<String>,
) {
    // sure is cleared before the null check, so the prompt closes even when pick is null and no
    // submit starts.
    TextButton(
        onClick = {
            sure.value = false
            val p = pick.value ?: return@TextButton
            scope.launch { deskSetupSubmit(context, p, name, busy, errorMsg) }
        },
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTagsAsIds()
            .testTag("desk_make_go"),
    ) { Text("Set up this phone") }
}
