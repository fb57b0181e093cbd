/*
 * Pairs with StaffRemoveButton as the way out of the removal prompt.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

// زر إلغاء الحذف: يغلق الحوار فقط.
@Composable
fun StaffRemoveCancelButton(removing: MutableState<StaffMember?>) {
    // Only resets removing: no staff call is made, and the list, busy and message states stay
    // untouched.
    TextButton({ removing.value = null }, Modifier.heightIn(min = 48.dp)) { Text(StaffWords.cancel()) }
}
