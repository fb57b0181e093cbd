/*
 * Shows a text button labelled by cancelVerb() whose only effect is setting the caller's confirm
 * flag to false.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun DietEditorCancelButton(confirm: MutableState<Boolean>) {
    // Remembered without keys, so the click lambda keeps the first confirm state it was given.
    TextButton(onClick = remember {
        {
            confirm.value = false
        }
    }) { Text(cancelVerb()) }
}
