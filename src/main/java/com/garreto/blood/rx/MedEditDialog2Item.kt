package com.garreto.blood.rx

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.pharmacy.FindDrug

// 자동완성 후보 한 줄 — 이름(굵게) 아래 성분·제형·제조사 중 비어 있지 않은 것을 " · " 로 이어 보여 줌.
@Composable
internal fun MedEditDialog2Item(d: FindDrug) {
    Column {
        Text(d.name, fontWeight = FontWeight.SemiBold)
        // Blank fields are dropped before joining, so there are no stray separators. A blank
        // generic with form and company set shows "form · company"; all blank shows an empty line.
        Text(listOf(d.generic, d.form, d.company).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall)
    }
}
