package com.garreto.blood.core.ui

// Click handler shared by the chat split pane and the search pick dialog.
// classId 0 clears the current selection by passing null to the callback.
class ChatSplitLambda0<T>(
  // Which lambda body to run.
  private val classId: Int,
  // The captured callback.
  private val onPick: (T?) -> Unit
) : () -> Unit {
  override fun invoke() {
    when (classId) {
      // Null clears the selection; any nonzero classId goes to the dialog handler instead.
      0 -> onPick(null)
      else -> SearchPickDialogCallbacks.onPick(onPick)
    }
  }
}
