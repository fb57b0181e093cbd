/*
 * Captures one MutableState and, when called with no argument, passes it to one of twenty-three
 * targets chosen by $r8$classId, returning that target's result. No value arrives at call time and
 * the capture is already typed, so invoke does no casts and cannot fail on types. Everything the
 * target does rests on the shared state object. Ids 0 to 21 have their own branch, and any other
 * id reaches the last RxTemplatesKt target.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Shared lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda6` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>

    /**
     * The id comes first and the state second, the same order as the single-state Function1
     * holder, so both are built alike.
     */
    constructor(classId: Int, mutableState: MutableState<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = mutableState
    }

    /**
     * Each target gets the captured state object itself, so whatever a target writes into it is
     * seen by every other holder built with that same state.
     */
    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> RxSendKt.`$r8$lambda$BpZWLCrfoR3mCI4oHIVfjoRV6ng`(this.`f$0`)
            1 -> RxEditorKt.`$r8$lambda$QQdVWErArlobRe0TIQTVdjLJimQ`(this.`f$0`)
            2 -> RxEditorKt.`$r8$lambda$Lh14dIo0vg670y5jIX_NVryWNik`(this.`f$0`)
            3 -> RxEditorKt.`$r8$lambda$G4vAl_ITbpgAxEH12dDklOWGgU4`(this.`f$0`)
            4 -> RxEditorKt.`$r8$lambda$SEovSfsBuleuVWU9YJFzxRvepro`(this.`f$0`)
            5 -> RxExercisesKt.`$r8$lambda$9qk12Vk5WSFbt_6WAH3v7g_I7Jw`(this.`f$0`)
            6 -> RxExercisesKt.`$r8$lambda$wOM2vO2eW9UBkUBlNO6CcXsxTwg`(this.`f$0`)
            7 -> RxExercisesKt.`$r8$lambda$qHsmILFFfjALygEt4D6Onhbagg0`(this.`f$0`)
            8 -> RxExercisesKt.`$r8$lambda$MG0HzJ7USj9TtFZeCi2O2mNKGbU`(this.`f$0`)
            9 -> RxPhotoOrderKt.`$r8$lambda$QzRt1MfvbAKspOwU_Osaqb9MfL8`(this.`f$0`)
            10 -> RxPhotoOrderKt.`$r8$lambda$yAUKnwwfzjeKKEqEIJeZJdBJlsk`(this.`f$0`)
            11 -> RxPhotoOrderKt.`$r8$lambda$PZyhzKcPM7_rRlADOsCO7XEAjhg`(this.`f$0`)
            12 -> RxPhotoOrderKt.`$r8$lambda$_MOvxbSCtTi5rtdWGInzBJ6hWM0`(this.`f$0`)
            13 -> RxPhotoOrderKt.`$r8$lambda$21VTiuFLyZ7ANq6V4hm4TunEmi4`(this.`f$0`)
            14 -> RxPhotoOrderKt.`$r8$lambda$oYmeWFWq7KEusH5M6NLcxAa8c2A`(this.`f$0`)
            15 -> RxReviewsKt.`$r8$lambda$lTb7r_bOSDRfpuCQXWvnl63NpHg`(this.`f$0`)
            16 -> RxReviewsKt.`$r8$lambda$7N7jaGkRWHd3P3Pi6Z7wMlNlmdA`(this.`f$0`)
            // Ids 17 to 19 are the RxSendKt targets. They sit after the other files' groups here,
            // instead of at id 0 as in the other holders.
            17 -> RxSendKt.`$r8$lambda$DOlM7K8vI_dMqUOH3eU5D9kqiZQ`(this.`f$0`)
            18 -> RxSendKt.`$r8$lambda$Pxrh4_TMHTz_3uTMYEPLgjwbnH4`(this.`f$0`)
            19 -> RxSendKt.`$r8$lambda$_ncvEvVSZyTiGrzaswsj9NHkupE`(this.`f$0`)
            20 -> RxTemplatesKt.`$r8$lambda$YD_mFD9uWNP0fVE9JMMUpg2L3Zg`(this.`f$0`)
            21 -> RxTemplatesKt.`$r8$lambda$te9nvIuOiB7Q5d6D__7TCU2BbQY`(this.`f$0`)
            else -> RxTemplatesKt.`$r8$lambda$pED8OEkYD0PjNNL2ES4lWiQwEBE`(this.`f$0`)
        }
    }
}
