/*
 * Holds every value the medicine panel's two no-argument actions need. When invoked, it forwards
 * them to MedFindPanelAskSection, either to ask nearby pharmacies or to pick a drug. The private
 * primary constructor is reached only through the two public ones, which set classId and decide
 * what d holds.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import kotlinx.coroutines.CoroutineScope

/** No-argument action of the medicine search panel; [classId] picks the action to run. */
class MedFindPanelLambda0 private constructor(
    val classId: Int,
    val scope: CoroutineScope,
    val profile: Profile,
    // The district name for the ask action, or a state for the drug action
    val d: Any?,
    val busy: MutableState<Boolean>,
    val errorMsg: MutableState<String?>,
    val upazilaId: MutableState<Int?>,
    val drug: FindDrug,
    val qty: MutableIntState,
    val unit: MutableState<String>,
    val infoMsg: MutableState<String?>,
    val chosen: MutableState<FindDrug?>,
    val query: MutableState<String>,
    val reload: MutableIntState,
) : () -> Any? {

    /**
     * Builds the drug-pick action with classId 1. It stores the extra state in d and reorders the
     * arguments into the primary constructor's order.
     */
    constructor(
        drug: FindDrug,
        scope: CoroutineScope,
        profile: Profile,
        busy: MutableState<Boolean>,
        qty: MutableIntState,
        errorMsg: MutableState<String?>,
        upazilaId: MutableState<Int?>,
        unit: MutableState<String>,
        infoMsg: MutableState<String?>,
        chosen: MutableState<FindDrug?>,
        query: MutableState<String>,
        state: MutableState<*>,
        reload: MutableIntState,
    ) : this(1, scope, profile, state, busy, errorMsg, upazilaId, drug, qty, unit, infoMsg, chosen, query, reload)

    /**
     * Builds the ask action with classId 0 and stores the district string in d.
     */
    constructor(
        scope: CoroutineScope,
        profile: Profile,
        d: String,
        busy: MutableState<Boolean>,
        errorMsg: MutableState<String?>,
        upazilaId: MutableState<Int?>,
        drug: FindDrug,
        qty: MutableIntState,
        unit: MutableState<String>,
        infoMsg: MutableState<String?>,
        chosen: MutableState<FindDrug?>,
        query: MutableState<String>,
        reload: MutableIntState,
    ) : this(0, scope, profile, d, busy, errorMsg, upazilaId, drug, qty, unit, infoMsg, chosen, query, reload)

    override fun invoke(): Any? {
        // Only 0 and 1 can be set, so the else branch is the drug pick. Each cast of d matches
        // what the matching constructor stored.
        return when (classId) {
            0 -> MedFindPanelAskSection.askNearby(
                scope, profile, d as String, busy, errorMsg, upazilaId, drug, qty, unit, infoMsg, chosen, query, reload
            )
            else -> MedFindPanelAskSection.pickDrug(
                drug, scope, profile, busy, qty, errorMsg, upazilaId, unit, infoMsg, chosen, query,
                d as MutableState<*>, reload
            )
        }
    }
}
