/*
 * Turns a one-argument callback into a call that also receives two captured values. The incoming
 * argument is cast according to `kind`. Kind 0 handles a disposable-effect scope, and kinds 1 to 3
 * deliver text, bytes or a location together with a `Context` and a `String`.
 */
package com.garreto.blood.chat

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

/** Shared one-argument callback; [kind] selects which captured action runs. */
class ChatScreensLambda5(val kind: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {
    override fun invoke(out: Any?): Any? = when (kind) {
        // Here the argument is the `DisposableEffectScope`, passed last after the owner and the
        // function.
        0 -> chatScreensEffect(first as LifecycleOwner, second as Function0<*>, out as DisposableEffectScope)
        1 -> chatScreenOnText(first as Context, second as String, out as String)
        // Any `kind` above 2 falls to the location branch.
        2 -> chatScreenOnBytes(first as Context, second as String, out as ByteArray)
        else -> chatScreenOnLocation(first as Context, second as String, out as ChatLocation)
    }
}
