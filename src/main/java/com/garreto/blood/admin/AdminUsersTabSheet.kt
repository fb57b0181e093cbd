/*
 * Builds the body of a confirmation sheet for one admin action on a user, chosen by the op string.
 * It shows the user's name and a warning text for the ops it knows. When scheduling a deletion, it
 * also shows a preview of money owed or the closing lines. Ops in REASON_OPS get a reason field.
 * The reason and the preview are read from MutableState values held by the caller, and edits to
 * the reason are written back to reasonState.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.DT
import com.garreto.blood.account.DeletePreview

/**
 * Admin users tab sheet body.
 */
internal class AdminUsersTabSheet(
    private val brief: AdminUserBrief,
    private val op: String,
    private val reasonState: MutableState<String>,
    private val previewState: MutableState<DeletePreview?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Falls back to the email when the name is empty or only whitespace.
            Text(brief.name.ifBlank { brief.email }, fontWeight = FontWeight.SemiBold)

            // Each op is matched by exact string. An op that matches none of these shows only the
            // name, plus the reason field if it is in REASON_OPS.
            if (op == "provider_suspend")
                Text(com.garreto.blood.core.tr("Chambers and home care leave the list and upcoming appointments are cancelled.", "চেম্বার আর বাসায় সেবা তালিকা থেকে সরবে, সামনের অ্যাপয়েন্টমেন্ট বাতিল হবে।"), style = MaterialTheme.typography.bodyMedium)
            if (op == "disable")
                Text(com.garreto.blood.core.tr("They can't log in until you turn it on again.", "আবার চালু না করা পর্যন্ত লগইন করতে পারবেন না।"), style = MaterialTheme.typography.bodyMedium)

            if (op == "delete_schedule") {
                Text(com.garreto.blood.core.tr("Deleted for good after 30 days; if they log in before that, the deletion is cancelled. Write the reason.", "৩০ দিন পরে চিরতরে মুছবে; এর মধ্যে তিনি লগইন করলে মোছা বাতিল হবে। কারণ লিখুন।"), style = MaterialTheme.typography.bodyMedium)
                // Nothing is shown here until previewState holds a preview, because a null value
                // skips the whole block.
                previewState.value?.let { pv ->
                    if (pv.owedCount > 0) {
                        Text(DT.owedTotal(pv),
                            color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        pv.payers.forEach { (n, cents) ->
                            Text(DT.owedPayer(n, cents),
                                style = MaterialTheme.typography.bodySmall)
                        }
                    } else {
                        DT.closes(pv).forEach { line ->
                            Text(line, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }

            if (op in REASON_OPS)
                OutlinedTextField(
                    value = reasonState.value,
                    onValueChange = { reasonState.value = it.take(200) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(com.garreto.blood.core.tr("Reason (saved; required)", "কারণ (সংরক্ষিত থাকবে; প্রয়োজন)")) },
                )
        }
    }
}
