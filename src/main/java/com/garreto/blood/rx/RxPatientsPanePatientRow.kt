/*
 * Draws one patient row from items[i], turning the patient's fill data into an RxTarget that both
 * click and write receive to make the row's two actions.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

internal class RxPatientsPanePatientRow(private val items: List<com.garreto.blood.rx.RxAppPatient>, private val click: (RxTarget) -> (() -> Unit), private val write: (RxTarget) -> (() -> Unit)) { @Composable operator fun invoke(scope: LazyItemScope, i: Int) { with(scope) {
        val p = items[i]
        // A blank name means the account was deleted; label it instead of showing a blank row.
        val row = RxTarget(p.appointmentId, null, p.name, p.fill.age, p.fill.gender, null, p.fill.allergy, p.fill.pregnant, p.fill.chamberIndex, true)
        // Only the Bengali subtitle passes count through num; the English one interpolates it raw,
        // then appends the formatted last date.
        PatientRow(p.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") }, tr("${p.count} visit(s) · last ", "${num(p.count)} বার · শেষ ") + Rules.formatDate(p.last), null, click(row), write(row))
    } } }
