/*
 * Each class is a `() -> Unit` that stores its constructor arguments and, on `invoke`, passes them
 * in a fixed order to `careAccessAction` or `docsNeededNoticeAction`. This lets either action be
 * handed to any place that expects a no-argument callback. No work is done at construction.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Callbacks that hand their captured state on to the care-access action
// and to the docs-needed notice action.

class CareAccessLambda(
    private val data: CareData,
    private val member: FamilyMember,
    private val scope: CoroutineScope,
    private val reason: MutableState<String>,
    private val term: MutableState<String>,
    private val docsNeeded: MutableState<String>,
    private val rawLevel: MutableIntState,
    private val rawBusy: MutableState<String?>,
) : () -> Unit {
    /**
     * Every captured value, including each `MutableState`, is forwarded as is, so the action reads
     * and writes the caller's state at the moment of the call.
     */
    override fun invoke() {
        careAccessAction(
            data, member, scope, reason,
            term, docsNeeded, rawLevel, rawBusy
        )
    }
}

/**
 * `reason` and `term` are captured here as plain strings rather than state holders, so the notice
 * action always gets the values they had when this object was built.
 */
class CareAccessLambda1(
    private val scope: CoroutineScope,
    private val req: MutableState<JSONObject?>,
    private val reason: String,
    private val term: String,
    private val busy: MutableState<String?>,
    private val err: () -> Unit,
    private val ok: MutableState<String?>,
    private val reloadTick: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        docsNeededNoticeAction(
            scope, req, reason, term, busy, err, ok,
            reloadTick
        )
    }
}
