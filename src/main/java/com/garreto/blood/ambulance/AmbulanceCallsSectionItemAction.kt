/*
 * Wraps one list item's action as a function with no arguments. invoke passes every constructor
 * value, in the same order, to AmbulanceCallsSectionLambda13.invokeLambda and returns its result.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AmbulanceCallsSectionItemAction(
    private val req: AmbDriverReq,
    private val integer: Int,
    private val confirmFinish: MutableState<Any?>,
    private val infoMsg: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Any?>,
    private val errorMsg: MutableState<Any?>,
    private val onChanged: () -> Unit,
    private val driver: Boolean,
    private val reload: MutableIntState
) : () -> Any? {
    override fun invoke(): Any? {
        return AmbulanceCallsSectionLambda13.invokeLambda(
            req, integer, confirmFinish, infoMsg, scope, busy, errorMsg, onChanged, driver, reload,)
    }
}
