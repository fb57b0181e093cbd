/*
 * Confirms removal of a reported item by calling onResolve with true and an optional trimmed
 * reason, then clears confirmState to close the confirmation.
 */
package com.garreto.blood.admin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.community.ReportedItem
import com.garreto.blood.core.tr

@Composable
internal fun ReportConfirmButton(
    onResolve: (ReportedItem, Boolean, String?) -> Unit,
    item: ReportedItem,
    withReason: Boolean,
    reasonState: MutableState<String>,
    confirmState: MutableState<ReportedItem?>,
) {
    val onConfirm = remember(onResolve, item, withReason) {
        {
            // reasonState is read at click time, so the lambda needs no rebuild as the user types;
            // "  spam " is sent as "spam", and blank text or withReason false sends null.
            val t = reasonState.value.trim()
            onResolve(item, true, if (withReason && t.isNotEmpty()) t else null)
            confirmState.value = null
        }
    }
    TextButton(onClick = onConfirm) {
        Text(tr("Confirm", "নিশ্চিত করুন"))
    }
}
