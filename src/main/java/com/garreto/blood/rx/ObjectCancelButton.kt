/*
 * A composable cancel button that clears the shared objecting lab order when clicked. It is
 * disabled whenever busy is true, so it cannot be used while a request runs.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

class ObjectCancelButton(private val busy: MutableState<Boolean>, private val objecting: MutableState<LabOrder?>) {
    @Composable
    operator fun invoke() {
        // The 48 dp minimum height keeps the tap target at least that tall whatever the text size.
        TextButton(onClick = { objecting.value = null }, enabled = !busy.value, modifier = Modifier.heightIn(min = 48.dp)) {
            Text(tr("Cancel", "" + "\u09ac\u09be\u09a4\u09bf\u09b2"))
        }
    }
}
