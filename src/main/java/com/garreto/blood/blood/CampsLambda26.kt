package com.garreto.blood.blood

/** Text-based handler shared by several screens; [classId] selects the action that runs. */
class CampsLambda26(val rType: String, val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        // classId 0 and 1 pick an action. Any other value runs orgMemberTextAction. rType is
        // passed through unchanged.
        when (this.classId) {
            0 -> return campTextAction(this.rType)
            1 -> return bankOfferTextAction(this.rType)
            else -> return orgMemberTextAction(this.rType)
        }
    }
}
