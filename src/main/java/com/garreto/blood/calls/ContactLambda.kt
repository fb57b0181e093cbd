package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Click action shared by two contact dialogs over the same `(context, text, state)` captures;
 * [classId] picks which dialog's action runs.
 */
class ContactLambda(
    private val classId: Int,
    private val context: Context,
    private val state: MutableState<*>,
    private val text: String,
) : () -> Unit {
    override operator fun invoke() {
        // Only 0 selects the first dialog's confirm. Every other classId runs the nested one.
        when (classId) {
            0 -> contactActionsDialogConfirm(context, text, state)
            else -> contactActionsNestedDialogConfirm(context, text, state)
        }
    }
}
