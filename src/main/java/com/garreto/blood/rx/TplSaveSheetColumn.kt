/*
 * Shows the save sheet and hands the save off to a coroutine. The name and errorMsg holders are
 * shared between the text field and the save action. Editing the name goes through
 * setNameAndClearError. Pressing Save goes through launchSave, which builds a TplSaveAction from
 * the same holders plus busy. busy is only read in this file, so the spinner and the disabled
 * buttons follow whatever value the save action writes into it.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Body of the "save as template" sheet: title, name field with the template count and error line,
// the kept / not-kept summary, and the Cancel / Save row.
//
//   @param body     the body that gets saved; the kept line is computed from it
//   @param notes    whether the notes are part of the kept line
//   @param freeText passed on to the save coroutine
//   @param onSaved  passed on to the save coroutine; Cancel uses onDismiss instead
@Composable
internal fun ColumnScope.TplSaveSheetColumn(
    cs: ColorScheme,
    state: TplState,
    name: MutableState<String>,
    errorMsg: MutableState<String?>,
    body: RxTplBody,
    notes: Boolean,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    freeText: Boolean,
    onSaved: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // The heading semantics let accessibility services treat the title as the sheet's heading.
    Text(
        RxTplText.saveAs(),
        Modifier.semantics { heading() },
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(RxTplText.name(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // isError follows errorMsg. Because every edit clears errorMsg, the error outline goes
        // away as soon as the user changes the name after a failed save.
        OutlinedTextField(value = name.value,
            onValueChange = { setNameAndClearError(it, name, errorMsg) },
            singleLine = true, modifier = Modifier.fillMaxWidth().testTag("tpl_name"), isError = errorMsg.value != null,
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
            shape = RoundedCornerShape(10.dp))
        // Number of saved templates out of the allowed maximum, once the list is loaded.
        state.list?.let { Text(RxTplText.count(it.items.size, it.max), Modifier.testTag("tpl_count"), color = cs.onSurfaceVariant, fontSize = 13.sp) }
        ErrorText(errorMsg.value)
    }
    Column(Modifier.fillMaxWidth().background(cs.surfaceContainerLow, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Bold label, then a space, then the kept line. The kept line is rebuilt from body and
        // notes on each recomposition.
        Text(buildAnnotatedString { withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(RxTplText.kept()) }; append(" " + RxTplText.keptLine(body, notes)) }, Modifier.testTag("tpl_kept"), fontSize = 14.sp, lineHeight = 21.sp)
        // The label uses onSurface while the rest of the text is onSurfaceVariant, so only the
        // label stands out.
        Text(buildAnnotatedString { withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, color = cs.onSurface)) { append(RxTplText.notKept()) }; append(" " + RxTplText.notKeptText()) }, fontSize = 14.sp, lineHeight = 21.sp, color = cs.onSurfaceVariant)
    }
    // Cancel / Save; both are disabled while a save is running.
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Cancel calls onDismiss directly, so it does not go through the save coroutine.
        OutlinedButton(onDismiss, Modifier.weight(1f).heightIn(min = 48.dp), shape = RoundedCornerShape(24.dp),
            border = BorderStroke(1.dp, cs.outline), enabled = !busy.value) {
            Text(cancelVerb())
        }
        // Save needs three things: no save running, a non-blank name and a non-empty body. A name
        // of only spaces is blank, so it keeps Save disabled even though the field shows text.
        Button(
            onClick = { launchSave(scope, name, errorMsg, body, freeText, state, busy, onSaved) },
            modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("tpl_save_go"),
            shape = RoundedCornerShape(24.dp),
            enabled = !busy.value && name.value.isNotBlank() && !body.isEmpty) {
            // While busy, an 18dp spinner and an 8dp gap appear before the label inside the same
            // button.
            if (busy.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.size(8.dp))
            }
            Text(RxTplText.save())
        }
    }
}

/**
 * Each click builds a new TplSaveAction. It receives the MutableState holders themselves, not
 * their current values, so it can write busy and errorMsg back into the sheet.
 */
private fun launchSave(
    scope: CoroutineScope, name: MutableState<String>,
    errorMsg: MutableState<String?>, body: RxTplBody, freeText: Boolean,
    state: TplState, busy: MutableState<Boolean>, onSaved: () -> Unit
) {
    scope.launch {
        // save() is called with the action as its receiver inside the launched coroutine, so it
        // runs in the caller's scope.
        with(TplSaveAction(busy, errorMsg, body, freeText, name, state, onSaved)) { save() }
    }
}

/**
 * Pasting 75 characters keeps only the first 60.
 */
private fun setNameAndClearError(value: String, name: MutableState<String>, errorMsg: MutableState<String?>) {
    // Names are capped at 60 characters.
    name.value = value.take(60)
    // The error is cleared on every edit, even when truncation leaves the stored name unchanged.
    errorMsg.value = null
}
