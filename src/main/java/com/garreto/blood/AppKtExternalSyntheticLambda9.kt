/*
 * Captures one value and turns a one-argument call into a call to one of seven bodies picked by
 * the class id. Ids 0 to 5 read the captured value as a MutableState and the argument as a
 * Profile, a ChatNav.Target or a CommunityMe, depending on the id. Any other id reads the capture
 * as a Function0 and the argument as an ArrayList and sends both to ScreenSaver.
 */
package com.garreto.blood

import androidx.compose.runtime.MutableState

import com.garreto.blood.chat.ChatNav
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile

class `AppKt$$ExternalSyntheticLambda9` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int

    @JvmField
    val `f$0`: Any?

    constructor(captured: Any?, classId: Int) {
        // Only the id fixes the expected argument type, so a mismatch shows up as a
        // ClassCastException only when invoke runs.
        this.`$r8$classId` = classId
        this.`f$0` = captured
    }

    // Routes the call to the lambda body selected by the class id.
    override fun invoke(p1: Any?): Any? {
        return when (this.`$r8$classId`) {
            0 -> AppKt.`$r8$lambda$0hTWZO447QCeaAe4tepITEWPP4U`(this.`f$0` as MutableState<*>, p1 as Profile)
            1 -> `AppKt$App$36$25`.`$r8$lambda$XN1ZDBXeTHU9SLrzhoZCf3wwJgk`(this.`f$0` as MutableState<*>, p1 as ChatNav.Target)
            2 -> `AppKt$App$36$25`.`$r8$lambda$mprHb3E75QX_w_GQod9wCo49m98`(this.`f$0` as MutableState<*>, p1 as ChatNav.Target)
            3 -> `AppKt$App$36$25`.`$r8$lambda$BbfyMyttqiPXzj7lrnJLyC1Mm5E`(this.`f$0` as MutableState<*>, p1 as Profile)
            4 -> `AppKt$App$36$25`.`$r8$lambda$j9IdtE0I8Rii_YbjffA__xOLi4w`(this.`f$0` as MutableState<*>, p1 as Profile)
            5 -> AppKt.`$r8$lambda$ltgxFFGsCAQmNbPF73w1SA5w2Uk`(this.`f$0` as MutableState<*>, p1 as CommunityMe)
            else -> ScreenSaver.`$r8$lambda$WUza5dH_zBQlALl79SgRamqJp_M`(this.`f$0` as Function0<*>, p1 as ArrayList<*>)
        }
    }
}
