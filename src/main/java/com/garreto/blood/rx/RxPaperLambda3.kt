package com.garreto.blood.rx

import android.content.Context

// Deferred action on a context and a string; `kind` selects the target.
class RxPaperLambda3(
    val kind: Int,
    val context: Context,
    val name: String,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 runs paperContextAction; any other value runs photoOrderContextAction.
            0 -> paperContextAction(context, name)
            else -> photoOrderContextAction(context, name)
        }
    }
}
