/*
 * Renders the complaint form as a vertically scrolling column with one selectable row per reason
 * from CallReportReason.ALL, a note field and an error line beneath. All three values are
 * MutableState objects owned by the caller. The form writes reason and note directly, so the
 * caller's send logic reads the latest choice. It only reads error, which the send flow sets.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

/**
 * Форма жалобы: выбор причины + поле комментария + ошибка. Комментарий ограничен 300
 * символами. Состояние хранится в вызывающем диалоге — сюда только проекция для отрисовки.
 */
@Composable
internal fun CallReportFields(reason: MutableState<String?>, note: MutableState<String>, error: MutableState<String?>) {
    // Scrolling keeps the note field and error line reachable when the reason rows exceed the
    // available height.
    Column(Modifier
        .verticalScroll(rememberScrollState())
    ,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Причины — столбик радиокнопок, вся строка кликабельна.
        CallReportReason.ALL.forEach { r ->
            Row(
                Modifier.fillMaxWidth().heightIn(min = 44.dp).selectable(
                    selected = reason.value == r,
                    enabled = true,
                    role = Role.RadioButton,
                    onClick = { reason.value = r }
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null because the row's selectable modifier already handles the click
                // and the radio role, so the whole row is one click target.
                RadioButton(selected = reason.value == r, onClick = null)
                Text(CallReportReason.label(r), Modifier.padding(start = 8.dp))
            }
        }
        // Input is cut to 300 characters on every change, so a 350-character paste keeps only the
        // first 300.
        OutlinedTextField(
            note.value, onValueChange = { note.value = it.take(300) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("What happened? (optional)", "কী হয়েছিল? (ঐচ্ছিক)")) }, minLines = 2
        )
        // The send button clears error before each attempt, and CallReportSend receives the same
        // state.
        ErrorText(error.value)
    }
}
