/*
 * Renders a text button that sets delRet to null when tapped and stays disabled while busy is
 * true, so a pending return deletion is dismissed.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun DelRetButton(
    delRet: MutableState<PurchaseReturn?>,
    busy: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    // Remembered without keys, so the lambda keeps the first delRet it was given.
    val onClick = remember { { delRet.value = null } }
    TextButton(
        onClick = onClick,
        enabled = !busy.value,
        content = content,
    )
}
