/*
 * Shows three text inputs for a medicine that the user types in by hand, and a save button that
 * turns them into an RxMed. Both composables read and write the same caller-owned MutableState
 * holders. The caller must pass the same instances to each, or the button will not see what was
 * typed.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** 직접 적는 약 입력 — 이름·복용 방법·메모 3칸. 메모 칸만 한 줄 입력. */
@Composable
private fun FreeMedDialog1(name: MutableState<String>, how: MutableState<String>, note: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Each edit is cut to a length cap before it is stored, so pasting 250 characters keeps
        // only the first 200.
        OutlinedTextField(value = name.value, onValueChange = { name.value = it.take(200) },
            label = { Text("약 이름") }, placeholder = { Text("예: 게보린") },
            modifier = Modifier.fillMaxWidth().testTag("free_med_name"))
        // 복용 방법(how) — 필수 아님(비우면 복용 방법 없이 저장)
        OutlinedTextField(value = how.value, onValueChange = { how.value = it.take(60) },
            label = { Text("복용 방법") }, placeholder = { Text("예: 1알, 식후 30분") },
            modifier = Modifier.fillMaxWidth().testTag("free_med_how"))
        // The memo is capped at 120 characters and shown as a single-line field.
        OutlinedTextField(value = note.value, onValueChange = { note.value = it.take(120) },
            label = { Text("메모(선택)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
}

// 저장 버튼 — 세 칸을 trim 해 RxMed 로 넘김. 이름이 공백이면 비활성.
@Composable
private fun FreeMedDialog2(
    onSave: (RxMed) -> Unit,
    name: MutableState<String>, how: MutableState<String>, note: MutableState<String>
) {
    // The enabled check uses the untrimmed name, so a name of only spaces disables saving. The
    // saved values are trimmed, so " Tylenol " is stored as "Tylenol". The how text goes into
    // dose.
    TextButton(onClick = {
        onSave(RxMed(name = name.value.trim(), dose = how.value.trim(), note = note.value.trim()))
    }, enabled = name.value.isNotBlank()) { Text(tr("Save", "সেভ করুন")) }
}
