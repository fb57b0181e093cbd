/*
 * Holds eleven captured values. When it is called with a Composer and an Int, it passes all of
 * them, in field order, to one of three RxSendKt targets chosen by $r8$classId. All three targets
 * get the same argument list, so only the id decides which one runs. Any id other than 0 or 1 goes
 * to the last target. The fields are typed, so the constructor already checks the capture types,
 * and only the two invoke arguments are cast.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.pharmacy.Pharmacy

// Shared composable lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda22` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Lab
    /**
     * f$10 is declared before f$1, but it is filled from the last Int constructor argument and
     * passed last among the captures, after f$9.
     */
    @JvmField val `f$10`: Int
    @JvmField val `f$1`: Pharmacy
    @JvmField val `f$2`: Profile
    @JvmField val `f$3`: Function0<*>
    @JvmField val `f$4`: String
    @JvmField val `f$5`: Rx
    @JvmField val `f$6`: LastHome
    @JvmField val `f$7`: Function1<*, *>
    @JvmField val `f$8`: Function1<*, *>
    @JvmField val `f$9`: Int

    /**
     * classId comes last, after the two Int flags. Since all three are Int, swapping them still
     * compiles but runs a different target or passes the wrong flags.
     */
    constructor(lab: Lab, pharmacy: Pharmacy, profile: Profile, function: Function0<*>, text: String, rx: Rx, lastHome: LastHome, firstCallback: Function1<*, *>, secondCallback: Function1<*, *>, firstFlags: Int, secondFlags: Int, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = lab
        this.`f$1` = pharmacy
        this.`f$2` = profile
        this.`f$3` = function
        this.`f$4` = text
        this.`f$5` = rx
        this.`f$6` = lastHome
        this.`f$7` = firstCallback
        this.`f$8` = secondCallback
        this.`f$9` = firstFlags
        this.`f$10` = secondFlags
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        // A caller that passes anything other than a Composer and a non-null Int gets a cast
        // failure before any target runs.
        val composer = first as Composer
        val intValue = second as Int
        return when (this.`$r8$classId`) {
            0 -> RxSendKt.`$r8$lambda$QIuizrADlyUWLnoJTUUm0O91A3g`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, composer, intValue)
            1 -> RxSendKt.`$r8$lambda$uuDTMaj9ZCOL1WAIQ_5SHpnNPTc`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, composer, intValue)
            else -> RxSendKt.`$r8$lambda$xIya_pjTFKizEOk72PcqMKtZUjs`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, composer, intValue)
        }
    }
}
