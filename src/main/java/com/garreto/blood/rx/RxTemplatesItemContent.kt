/*
 * Draws one entry of a template list, switching between a read-only summary row and an inline
 * rename card for the same template. The caller owns every piece of mutable state and passes it in
 * as MutableState holders. The rename target, field text, error, busy flag, list, info message and
 * delete target are therefore shared across all rows and with the caller. Click and text handlers
 * are separate classes built under remember and given these same holders. While busy is true,
 * every button in both layouts is disabled.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable (LazyItemScope, Int) -> Unit function type, so an instance can stand
 * in for the per-index content lambda of a lazy list. Because items is indexed directly, it must
 * be the same list, in the same order, that the lazy list was sized from.
 */
class RxTemplatesItemContent(
    private val items: List<RxTpl>,
    private val cs: ColorScheme,
    private val renaming: MutableState<String?>,
    private val newName: MutableState<String>,
    private val renameError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val list: MutableState<RxTplList?>,
    private val infoMsg: MutableState<String?>,
    private val notes: Boolean,
    private val deleting: MutableState<RxTpl?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException here.
        val t = items[index]
        // Only a row whose id equals renaming.value shows the edit card, and every other row shows
        // the summary. Setting renaming to one template's id therefore switches that row alone,
        // unless ids repeat in items.
        if (renaming.value == t.id) {
            // The edit card uses a 2dp primary-colored border, against 1dp in the summary row, to
            // mark the row being edited. Its text-change and cancel handlers are remembered
            // without keys, so the first instances are kept for as long as the card stays in
            // composition.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(
                        cs.surfaceContainerLowest,
                        RoundedCornerShape(14.dp),
                    ).border(
                        2.dp,
                        cs.primary,
                        RoundedCornerShape(14.dp),
                    ).padding(
                        horizontal = 14.dp,
                        vertical = 12.dp,
                    ).testTag("tpl_rename_card"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = {
                    Text(RxTplText.newName(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    OutlinedTextField(
                        newName.value,
                        onValueChange = remember { RenameTextChange(newName, renameError) },
                        enabled = true,
                        modifier = Modifier.fillMaxWidth().testTag("tpl_rename_field"),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
                        isError = renameError.value != null,
                    )
                    ErrorText(renameError.value)
                    Row(
                        Modifier,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        content = {
                            OutlinedButton(
                                onClick = remember { CancelRename(renaming, renameError) },
                                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                                enabled = !busy.value,
                                shape = RoundedCornerShape(22.dp),
                                border = BorderStroke(1.dp, cs.outline),
                                content = { Text(cancelVerb(), color = cs.onSurface) },
                            )
                            Button(
                                onClick =
                                    remember(scope, t) {
                                        // Keyed on scope and t, so a different template or scope
                                        // gets a fresh save handler rather than one still holding
                                        // the old template. The button is enabled only when not
                                        // busy, the field is non-blank, and its trimmed text
                                        // differs from t.name. For a template named Morning, a
                                        // field of "Morning " trims to Morning and keeps save
                                        // disabled, and a field of "   " is blank and disables it
                                        // too.
                                        SaveRenameAction(scope, busy, t, newName, list, renaming, infoMsg, renameError)
                                    },
                                modifier =
                                    Modifier
                                        .weight(1f)
                                        .heightIn(min = 48.dp)
                                        .testTag("tpl_rename_save"),
                                enabled =
                                    !busy.value && !(
                                        newName.value.isBlank() ||
                                            newName.value.trim() == t.name
                                    ),
                                shape = RoundedCornerShape(22.dp),
                                content = { ButtonContent(busy.value, RxTplText.save()) },
                            )
                        },
                    )
                },
            )
        } else {
            // The summary layout has a thinner border, the name above a detail line, and rename
            // and delete icon buttons whose handlers are remembered per template t. Test tags
            // append t.id so each row's controls can be found on their own.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(
                        cs.surfaceContainerLowest,
                        RoundedCornerShape(14.dp),
                    ).border(
                        1.dp,
                        cs.surfaceVariant,
                        RoundedCornerShape(14.dp),
                    ).padding(
                        start = 14.dp,
                        top = 10.dp,
                        end = 6.dp,
                        bottom = 10.dp,
                    ).testTag("tpl_item_" + t.id),
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Column(Modifier.weight(1f)) {
                        Text(t.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        // The detail line comes from RxTplText.listLine, given the notes flag
                        // passed unchanged into this class.
                        Text(RxTplText.listLine(t, notes), fontSize = 13.sp, color = cs.onSurfaceVariant)
                    }
                    IconButton(
                        onClick = remember(t) { StartRename(t, renaming, newName, renameError, infoMsg) },
                        modifier = Modifier.testTag("tpl_rename_" + t.id),
                        enabled = !busy.value,
                        content = { RenameIcon(t, cs)() },
                    )
                    IconButton(
                        onClick = remember(t) { StartDelete(t, deleting, infoMsg) },
                        modifier = Modifier.testTag("tpl_delete_" + t.id),
                        enabled = !busy.value,
                        content = { DeleteIcon(t, cs)() },
                    )
                },
            )
        }
    }
}
