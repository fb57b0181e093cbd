package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import kotlinx.coroutines.CoroutineScope

/** Single-value handler shared by several screens; [classId] selects the action that runs. */
class CampsLambda22(val obj: Any?, val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        // obj must have the type its branch casts to, or invoke throws ClassCastException. classId
        // 3 or any other value runs refreshBankPage.
        when (this.classId) {
            0 -> return openCamp(this.obj as Camp)
            1 -> return MembershipsSection4.openMembership(this.obj as Membership)
            2 -> return RequestDetailScreen3_1_12.openRequest(this.obj as BloodRequest)
            else -> return refreshBankPage(this.obj as CoroutineScope)
        }
    }
}
