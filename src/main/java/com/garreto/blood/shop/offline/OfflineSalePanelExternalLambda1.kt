/*
 * Binds an index, a Context and a MutableState into a no-argument function that runs one of four
 * sale panel actions, chosen by classId.
 */
package com.garreto.blood.shop.offline

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OfflineSalePanelExternalLambda1(
    private val index: Int,
    private val context: Context,
    private val state: MutableState<*>,
    private val classId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        // Any classId other than 0, 1 or 2 runs salePanelAction3.
        return when (classId) {
            0 -> salePanelAction0(index, context, state)
            1 -> salePanelAction1(index, context, state)
            2 -> salePanelAction2(index, context, state)
            else -> salePanelAction3(index, context, state)
        }
    }
}
