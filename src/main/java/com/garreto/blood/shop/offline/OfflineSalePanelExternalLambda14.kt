/*
 * Binds a state, an index and a SaleDraft into a no-argument function that runs one of three draft
 * handlers, picked by classId.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

internal class OfflineSalePanelExternalLambda14 : () -> Any? {
    private val state: MutableState<*>
    private val index: Int
    private val draft: SaleDraft
    private val classId: Int

    /**
     * This three-argument form always selects salePanelDraft0.
     */
    constructor(stateRef: MutableState<*>, indexArg: Int, draftArg: SaleDraft) {
        this.state = stateRef
        this.index = indexArg
        this.draft = draftArg
        this.classId = 0
    }

    /**
     * With this constructor, any classIdArg other than 0 or 1 makes invoke run salePanelDraft2.
     */
    constructor(stateRef: MutableState<*>, indexArg: Int, draftArg: SaleDraft, classIdArg: Int) {
        this.classId = classIdArg
        this.state = stateRef
        this.index = indexArg
        this.draft = draftArg
    }

    override fun invoke(): Any? {
        return when (classId) {
            0 -> salePanelDraft0(state, index, draft)
            1 -> salePanelDraft1(state, index, draft)
            else -> salePanelDraft2(state, index, draft)
        }
    }
}
