/*
 * Builds the composable for one stored-patient row. The patient at the given index becomes an
 * RxTarget keyed by rxPatientId. Unlike appointment rows, the click and write factories are always
 * applied, with no status check.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.work.phoneText

/**
 * Renders one stored-patient row with open and prescribe actions.
 */
internal class PatientItemContent(
    private val items: List<RxPatient>,
    private val click: (RxTarget) -> () -> Unit,
    private val write: (RxTarget) -> () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pat = items[index]
        val target = RxTarget(
            rxPatientId = pat.id,
            name = pat.name,
            age = pat.age,
            gender = pat.gender,
            ageMonths = pat.ageMonths,
            allergy = pat.allergy,
            pregnant = pat.pregnant,
            notesKnown = true,
        )
        // Blank age or gender labels become null, so the filter drops them together with a null or
        // blank phone text. A patient with only a phone gets just the phone, with no separator.
        PatientRow(
            title = pat.name,
            subtitle = listOf(
                RxText.ageLabel(pat.age, pat.ageMonths).ifBlank { null },
                RxText.gender(pat.gender).ifBlank { null },
                pat.phone.phoneText(),
            ).filter { !it.isNullOrBlank() }.joinToString(" · "),
            tag = if (pat.linked) tr("In app", "অ্যাপে আছেন") else null,
            onClick = click(target),
            onWrite = write(target),
        )
    }
}
