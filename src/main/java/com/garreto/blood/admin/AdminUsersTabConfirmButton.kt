/*
 * Text button that sets the shared confirm state to null when clicked, and is disabled while busy
 * is true.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun AdminUsersTabConfirmButton(confirm: MutableState<Any?>, busy: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    TextButton(
        onClick = remember {
            {
                confirm.value = null
            }
        },
        enabled = !busy.value,
        content = content,
    )
}
