/*
 * Lists drug suggestions as dropdown rows, each drawn by MedEditDialog2Item. A click copies the
 * drug's data into the edit dialog's shared states and sets menu to false, which closes the menu.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.pharmacy.FindDrug

/** 자동완성 후보(최대 15개) 메뉴 — 고르면 이름·제형·성분(generic)을 채우고 picked 표시 후 메뉴를 닫음. */
@Composable
private fun ColumnScope.MedEditDialog2Menu(
    suggestions: MutableState<List<FindDrug>>, picked: MutableState<Boolean>,
    name: MutableState<String>, form: MutableState<String>, strength: MutableState<String>,
    dose: MutableState<String>, timing: MutableState<String>, menu: MutableState<Boolean>
) {
    // With 20 suggestions only the first 15 are shown. Form is cut to 40 characters and generic to
    // 700, and generic is stored in strength. When RxDose.countable(form) is false, dose and
    // timing are cleared.
    suggestions.value.take(15).forEach { d: FindDrug ->
        DropdownMenuItem(text = { MedEditDialog2Item(d) }, onClick = {
            picked.value = true; name.value = d.name; form.value = d.form.take(40); strength.value = d.generic.take(700)
            // 셀 수 있는 제형이면 복용량/시간대는 그대로 둠
            if (!RxDose.countable(d.form)) { dose.value = ""; timing.value = "" }
            menu.value = false
        })
    }
}
