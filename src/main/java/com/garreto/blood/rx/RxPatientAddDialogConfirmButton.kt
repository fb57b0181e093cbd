package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

// Confirm button of the add-patient dialog: enabled only while idle and once a name and phone are entered.
internal class RxPatientAddDialogConfirmButton(private val scope: kotlinx.coroutines.CoroutineScope, private val doctorUid: String, private val onAdded: (String?) -> Unit, private val busy: androidx.compose.runtime.MutableState<Boolean>, private val errorMsg: androidx.compose.runtime.MutableState<String?>, private val age: androidx.compose.runtime.MutableState<String>, private val inMonths: androidx.compose.runtime.MutableState<Boolean>, private val name: androidx.compose.runtime.MutableState<String>, private val gender: androidx.compose.runtime.MutableState<String>, private val phone: androidx.compose.runtime.MutableState<String>) {
    /**
     * addPatient's Result is folded so that busy is cleared on both outcomes. On failure, the mapped
     * message (with a translated fallback) goes to errorMsg and onAdded is not called. Age and
     * gender are not checked by enabled, so they reach addPatient as entered, even when empty.
     */
    @androidx.compose.runtime.Composable operator fun invoke() { androidx.compose.material3.TextButton(onClick = { busy.value = true; scope.launch { runCatching { val (y, m) = RxAge.parts(age.value, inMonths.value); RxApi.addPatient(doctorUid, name.value.trim(), y, m, gender.value, phone.value.trim()).id }.fold(onSuccess = { id -> busy.value = false; onAdded(id) }, onFailure = { e -> errorMsg.value =
        com.garreto.blood.core.userText(e, com.garreto.blood.core.tr("Could not create the patient", "রোগী তৈরি করা যায়নি")); busy.value = false }) } }, enabled = !busy.value && name.value.isNotBlank() && phone.value.isNotBlank(), content = { androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), contentAlignment = androidx.compose.ui.Alignment.Center, content = { if (busy.value) androidx.compose.material3.CircularProgressIndicator(modifier = androidx.compose.ui.Modifier.size(20.dp), strokeWidth = 2.dp) else androidx.compose.material3.Text(com.garreto.blood.core.tr("Create account", "অ্যাকাউন্ট তৈরি করুন")) }) }) }
}
