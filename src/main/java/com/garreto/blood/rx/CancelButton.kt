/*
 * Button that dismisses the cancelled-prescription question by setting askCancelled to null,
 * without resending anything; its label comes from cancelVerb().
 */
package com.garreto.blood.rx

import com.garreto.blood.core.cancelVerb
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

@Composable
fun CancelButton(askCancelled: MutableState<JSONObject?>) {
    TextButton(
        onClick = { askCancelled.value = null }
    ) { Text(cancelVerb()) }
}
