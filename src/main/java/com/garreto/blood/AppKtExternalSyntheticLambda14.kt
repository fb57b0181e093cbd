/*
 * Adapts a one-argument callback into a call on one of eleven static routines, each given the
 * stored SnapshotStateList plus the argument cast to the type that routine takes.
 */
package com.garreto.blood

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.chat.ChatThread
import com.garreto.blood.community.Tip

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda14`(
    val list: SnapshotStateList<*>,
    val classId: Int
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        // Each cast is checked only when its branch runs, so passing an Int to an id that expects
        // String throws there, and a null argument fails every cast here because all target types
        // are non-null.
        return when (classId) {
            0 -> AppKt.`$r8$lambda$gKPYlAqhCcM2U0cSt17GKIasibU`(list, arg as String)
            1 -> `AppKt$App$36$25`.`$r8$lambda$caPvS9aPH1VUiIpxgUNVs6ckSdY`(list, arg as String)
            2 -> `AppKt$App$36$25`.`$r8$lambda$B6m58Wnj_pz3nnO95APrDi1jHEc`(list, arg as ChatThread)
            3 -> `AppKt$App$36$25`.`$r8$lambda$OrhLz08cDkPjy6ekRo99BpELwkA`(list, arg as String)
            4 -> AppKt.`$r8$lambda$zEdmCWONHhv5bs6WgZaBmp9yKKk`(list, arg as Tip)
            5 -> AppKt.`$r8$lambda$WhmTZBTkxuzeGiVKVU6OHWWQpic`(list, arg as String)
            6 -> AppKt.`$r8$lambda$yJ_QcwxfDjQ_PZAM_3UpmMqyls8`(list, arg as String)
            7 -> AppKt.`$r8$lambda$gBusLxtPLWTKPUJjN3EXJeDaJKY`(list, arg as String)
            8 -> AppKt.`$r8$lambda$Z8P1Kgp3_iqR9fNmniOrEZeOWhI`(list, arg as Int)
            9 -> AppKt.`$r8$lambda$zsnrbnFn2qOHfzV2ROdtxtHb3G8`(list, arg as String)
            else -> AppKt.`$r8$lambda$qR6tkQEHyPOdvOTgSVm1sgEAa_o`(list, arg as String)
        }
    }
}
