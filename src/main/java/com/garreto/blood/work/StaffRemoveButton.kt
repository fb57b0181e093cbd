/*
 * Renders the confirm action of the staff removal prompt: one tap resets the removing state, then
 * passes removeStaff(m) to change along with the scope, the busy flag, the error and info
 * messages, the staff list and the removed wording.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

// زر تأكيد الحذف: يغلق الحوار ثم ينفّذ الحذف.
@Composable
fun StaffRemoveButton(
    scope: CoroutineScope,
    data: MutableState<StaffList?>,
    m: StaffMember,
    removing: MutableState<StaffMember?>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
) {
    TextButton(
        {
            // Reset before change is called, so the pending member is cleared whatever the removal
            // then does.
            removing.value = null
            change(
                scope, busy, errorMsg, infoMsg, data,
                StaffWords.removed(),
            ) { removeStaff(m) }
        },
        Modifier.heightIn(min = 48.dp).testTag("staff_remove_go"),
    ) { Text(StaffWords.remove()) }
}
