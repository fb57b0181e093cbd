/*
 * Draws a new-camp button and an info line under it, for every section except "done". Both states
 * belong to the caller: clicking sets adding to true and clears info.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.InfoText

@Composable
private fun ColumnScope.CampsPane(
    sub: String,
    adding: MutableState<Boolean>,
    info: MutableState<String?>
) {
    /* Finished camps cannot get new entries. */
    if (sub != "done") {
        // Clearing info on click means a message from an earlier action is gone once a new entry
        // starts.
        Button(
            onClick = {
                adding.value = true
                info.value = null
            },
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("camp_new")
        ) {
            Text("Nýtt camp")
        }
        InfoText(info.value)
    }
}
