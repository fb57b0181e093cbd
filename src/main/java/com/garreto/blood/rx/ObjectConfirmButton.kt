/*
 * A composable confirm button that, when clicked, launches objectLab in the given scope for this
 * order. objectLab is a suspend call, so it runs in a coroutine and not inside the click callback.
 * The button passes on the shared busy, errorMsg, objecting and reload states, plus the snackbar
 * host, context and scope, for objectLab to read and update. Like the cancel button, it is
 * disabled while busy is true.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ObjectConfirmButton(private val scope: CoroutineScope, private val order: LabOrder, private val snack: SnackbarHostState?, private val context: Context, private val busy: MutableState<Boolean>, private val errorMsg: MutableState<String?>, private val objecting: MutableState<LabOrder?>, private val reload: MutableIntState) {
    @Composable
    operator fun invoke() {
        // The test tag lab_object_confirm is how UI tests locate this button, so renaming it
        // breaks those lookups.
        TextButton(onClick = { scope.launch { objectLab(busy, errorMsg, order, objecting, snack, scope, context, reload) } }, enabled = !busy.value, modifier = Modifier.heightIn(min = 48.dp).testTag(tag = "lab_object_confirm")) {
            Text(tr("Confirm group", "\u0997\u09cd\u09b0\u09c1\u09aa\u099f\u09bf \u09a0\u09bf\u0995 \u0986\u099b\u09c7"))
        }
    }
}
