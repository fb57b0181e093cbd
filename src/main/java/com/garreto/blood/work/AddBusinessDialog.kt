package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.Screen
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/** The "add your business" kind picker: one row per kind; picking one opens that kind's business
 *  screen. */
@Composable
fun AddBusinessDialog(onPick: (Screen) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("add_business"),
        title = { Text(WorkText.newWork()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                BUSINESS_KINDS.forEach { k ->
                    JoinRow(businessIcon(k), businessName(k), "", tr("Add", "যোগ করুন"), "add_business_$k") {
                        // A kind already owned opens its page on the form for another one.
                        if (MyWork.summary.value.canAddAnother(k)) WorkNav.target.value = WorkKey.ADD
                        onPick(Screen.MyBusiness(k))
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text(cancelVerb()) } },
    )
}
