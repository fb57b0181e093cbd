/*
 * Forwards a profile, a MyBiz, two callbacks, a flag and two integers to one of four targets
 * picked by classId, together with the composer and changed value given at call time. Cases 0 and
 * 1 go to LabPanelKt, while 2 and any other value go to MyPharmacyKt.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.pharmacy.MyPharmacyKt
import com.garreto.blood.work.MyBiz

class LabPanelKtExternalSyntheticLambda5(
    val profile: Profile,
    val biz: MyBiz,
    val onClick: () -> Unit,
    val onChange: (Any?) -> Any?,
    val flag: Boolean,
    val value: Int,
    val value1: Int,
    val classId: Int,
) : (Composer?, Int) -> Any? {
    override fun invoke(composer: Composer?, changed: Int): Any? {
        // The arguments keep the same order in all four branches, and only the target differs.
        return when (classId) {
            0 -> LabPanelKt.`$r8$lambda$TUCi2ODjKU7XMum2fMru6yEuAcQ`(profile, biz, onClick, onChange, flag, value, value1, composer, changed)

            1 -> LabPanelKt.`$r8$lambda$ujxwVQSnaFLPUwQS4HglixO9jvc`(profile, biz, onClick, onChange, flag, value, value1, composer, changed)

            2 -> MyPharmacyKt.`$r8$lambda$PySX0cLR3tyiLfhJaw5awxxAZCo`(profile, biz, onClick, onChange, flag, value, value1, composer, changed)

            else -> MyPharmacyKt.`$r8$lambda$350zlrXJPCu8vkp7p0cy2RUcDx4`(profile, biz, onClick, onChange, flag, value, value1, composer, changed)
        }
    }
}
