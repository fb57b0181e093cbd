/*
 * Shows the action row for the denied state. It is built as an object and invoked like a
 * composable function. Both buttons set the caller's denied flag to false. The call button appears
 * only when a number is known.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone

/** Buttons for the denied state: call through the phone when a number is known, and dismiss. */
@Suppress("FunctionName", "LambdaName")
internal class ContactActions8(
    private val tel: String?,
    private val context: Context,
    private val denied: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            // With a null number, only the Close button is drawn in the row.
            if (tel != null) {
                TextButton({
                    // The denied state is cleared before the number is handed to callPhone.
                    denied.value = false
                    callPhone(context, tel)
                }) {
                    Text(tr("Call by phone", "ফোনে কল করুন"))
                }
            }
            TextButton({ denied.value = false }) {
                Text(tr("Close", "বন্ধ করুন"))
            }
        }
    }
}
