package com.garreto.blood.chat

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** Receives the permission result and hands it on together with the picker state. */
class PickImagePermissionCallback(
    val context: Context,
    val picking: MutableState<Boolean>,
    val pickImageLauncher: ManagedActivityResultLauncher<*, *>,
    val onPermissionDeniedDismiss: Function1<*, *>,
) : (Boolean) -> Any? {
    /**
     * This only forwards. Each call passes the same captured context, picker state, launcher and
     * dismiss callback, plus the new granted flag.
     */
    override fun invoke(granted: Boolean): Any? =
        onImagePermissionResult(onPermissionDeniedDismiss, context, picking, pickImageLauncher, granted)
}
