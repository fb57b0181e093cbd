/*
 * Draws the correction-request dialog body without keeping any state of its own. Every value it
 * shows, and every edit the user makes, goes through the MutableState holders passed in.
 */
package com.garreto.blood.account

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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

// The dialog body: the current date, the latest request's status and, unless a
// request is waiting, the request form (never-donated check, date picker button,
// reason), followed by the error line.
@Composable
internal fun CorrectionRequestDialogContent(
    current:Long?,
    waiting:Boolean,
    latest:MutableState<CorrectionRequest?>,
    never:MutableState<Boolean>,
    showPicker:MutableState<Boolean>,
    requested:MutableState<Long?>,
    reason:MutableState<String>,
    error:MutableState<String?>
){
Column(
Modifier.testTag("correction_dialog"),
verticalArrangement=Arrangement.spacedBy(10.dp),
horizontalAlignment=Alignment.Start
){
// A null current date shows the never-donated text in place of a formatted date.
val cur=current?.let{Rules.formatDate(it)}
?:tr("Never donated","কখনো দেননি")
Text(
tr("Last donation date now: ",
"এখন শেষ রক্তদানের তারিখ: ")+cur,
color=MaterialTheme.colorScheme.onSurfaceVariant,
style=MaterialTheme.typography.bodyMedium
)
val last=latest.value
// The status line appears only when a previous request exists.
if(last!=null)Text(
CorrectionRequests.statusLine(last),
fontWeight=FontWeight.SemiBold,
style=MaterialTheme.typography.bodyMedium
)
// While waiting is true, only the date, the status and the error line show, so a second request
// cannot be filled in.
if(!waiting) {
Text(
tr("An admin checks the request and fixes the date. You will get a notification.",
"অ্যাডমিন অনুরোধ দেখে তারিখ ঠিক করে দেবেন। নোটিফিকেশন পাবেন।"
),
color=MaterialTheme.colorScheme.onSurfaceVariant,
style=MaterialTheme.typography.bodySmall
)
CheckRow(
never.value,
tr("I have actually never donated","আসলে কখনো রক্ত দিইনি"),
){ v->never.value=v}
// Ticking never-donated hides the date button, but requested keeps whatever date it already held.
if(!never.value) { OutlinedButton(
{ showPicker.value=true },
Modifier.fillMaxWidth()
) {
Text(
requested.value?.let {
tr("The correct date: ",
"সঠিক তারিখ: ")+Rules.formatDate(it)
}?:tr("The correct date",
"সঠিক তারিখ")
)
}
}
// take(300) keeps only the first 300 characters of each edit, so reason never holds more than
// that.
OutlinedTextField(reason.value, { v -> reason.value=v.take(300) },
Modifier.fillMaxWidth().testTag("correction_reason"),
label={ Text(tr("Reason","কারণ")) },
minLines=3)
}
// ErrorText receives the holder's value as it stands, null included.
ErrorText(error.value)
}
}
