/*
 * Button that dismisses the odd-values question by setting askValues to null without resending,
 * unlike SendButton, which resends with valuesOk set; its label comes from cancelVerb().
 */
package com.garreto.blood.rx

import com.garreto.blood.core.cancelVerb
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
fun ValuesButton(askValues: MutableState<JSONObject?>) {
    TextButton(
        onClick = { askValues.value = null },
        modifier = Modifier.heightIn(min = 48.dp)
    ) { Text(cancelVerb()) }
}
