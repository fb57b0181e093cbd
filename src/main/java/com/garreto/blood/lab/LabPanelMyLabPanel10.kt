/*
 * Renders the lab section of a panel inside a column: the supplied message content always comes
 * first, then, once loading has finished, either a registration prompt or the lab's own details.
 * The prompt's button and the details' edit callback both only set editing to true, so the caller
 * must react to that flag.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.rx.Lab

internal class LabPanelMyLabPanel10(private val msgs: @Composable() (ColumnScope.() -> Unit), private val lab: Lab?, private val member: Boolean, private val device: Boolean, private val shopDone: (String?) -> Unit, private val loaded: MutableState<Boolean>, private val errorMsg: MutableState<String?>, private val editing: MutableState<Boolean>) {    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        msgs(columnScope)
        // Until loaded is true, nothing but the messages appears.
        if (!loaded.value) return
        // Members and device users without a centre get nothing here.
        if (lab == null && (member || device)) return
        if (lab == null) {
            // While an error message is set, the prompt and its button are hidden, so only the
            // messages show.
            if (errorMsg.value == null) {
                EmptyState(R.drawable.ic_local_hospital, tr("Run a diagnostic centre?", "ডায়াগনস্টিক সেন্টার চালান?"),
                    tr("Join so patients can send you tests from their prescriptions, and give reports in the app. Free.",
                        "যোগ দিন — রোগীরা প্রেসক্রিপশন থেকে আপনার কাছে পরীক্ষা পাঠাবেন, রিপোর্ট অ্যাপেই দেবেন। বিনামূল্যে।"), Modifier.padding(top = 24.dp))
                Button({ editing.value = true }, Modifier.fillMaxWidth()) { Text(tr("Register your lab", "ল্যাব নিবন্ধন করুন")) }
            }
            return
        }
        // Here lab is non-null; shopDone is passed through unchanged.
        LabInfoTab(lab, { editing.value = true }, shopDone)
    }
}
