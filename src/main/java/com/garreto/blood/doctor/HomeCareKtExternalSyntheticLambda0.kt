/*
 * Puts two fixed targets behind one two-argument callback. The constructor keeps a profile, a
 * community user, a callback and an int, and invoke passes them to the target the id chooses,
 * followed by its own composer and int.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile

class `HomeCareKt$$ExternalSyntheticLambda0`(
    profile: Profile?,
    me: CommunityMe?,
    function: Function0<*>?,
    changed: Int,
    classId: Int,
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Profile? = profile
    @JvmField val `f$1`: CommunityMe? = me
    @JvmField val `f$2`: Function0<*>? = function
    @JvmField val `f$3`: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (`$r8$classId`) {
            // Only id 0 reaches this target; any other id, negative ones included, goes to the
            // second.
            0 -> HomeCareKt.`$r8$lambda$UDEGF8wXWad8DozkySiiYWEdleg`(`f$0`, `f$1`, `f$2`, `f$3`, p1 as Composer?, p2 as Int)
            else -> HomeCareKt.`$r8$lambda$m91nt_X5UD3RUdoPDbZ6vhMl9os`(`f$0`, `f$1`, `f$2`, `f$3`, p1 as Composer?, p2 as Int)
        }
    }
}
