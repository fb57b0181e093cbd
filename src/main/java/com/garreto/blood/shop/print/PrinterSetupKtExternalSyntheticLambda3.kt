/*
 * Handles an activity result for a BtGate. Kind 0 reads the result as a Boolean permission grant
 * and calls onPermissionResult. Any other kind reads it as an ActivityResult and calls
 * onEnableResult. Both calls use the captured context and gate.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.activity.result.ActivityResult

/** Activity result callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda3(
    val context: Context,
    val gate: BtGate,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val ok: Boolean = arg as Boolean
                PrinterSetupKt.onPermissionResult(context, gate, ok)
            }
            else -> {
                val res: ActivityResult = arg as ActivityResult
                PrinterSetupKt.onEnableResult(context, gate, res)
            }
        }
    }
}
