/*
 * Renders the cancel button of the device removal prompt. Clicking it only sets the shared
 * removing state to null, which closes the prompt without starting any request.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import androidx.compose.material3.Text
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.offline.OffDevRow

// Dismisses the shop device removal prompt.
class ShopDevicesRemoveCancelButton(
    private val removing: MutableState<OffDevRow?>,
) {
    @Composable
    fun Content() {
    // The 48dp minimum height keeps the button at a comfortable touch size.
    TextButton({ removing.value = null }, modifier = Modifier.heightIn(min = 48.dp)) { Text(cancelVerb()) }
}
}
