/*
 * Combines a captured Profile and integer into a two-argument function whose call-time arguments
 * are a Composer and an Int, and passes all four values to the body the selector picks.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.Profile

/** Runs one of several profile-bound composable lambda bodies, chosen by [`$r8$classId`]. */
class `MedFindKt$$ExternalSyntheticLambda11` : (Any?, Any?) -> Any? {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: Profile
    @JvmField
    val `f$1`: Int

    constructor(profile: Profile, value: Int, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$0` = profile
        this.`f$1` = value
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = this.`$r8$classId`
        val value = this.`f$1`
        val profile = this.`f$0`
        // Both casts throw if the caller passes anything other than a Composer and an Int; in
        // every branch the captured int comes before them.
        val composer = p1 as Composer
        val intValue = p2 as Int
        return when (i) {
            0 -> MedFindKt.`$r8$lambda$6LGnaNxTpy9AD5h2nt_VHXvTOzU`(profile, value, composer, intValue)
            1 -> PharmacyListKt.`$r8$lambda$56JVbCySf96v8Swm6y2_h3Egcv4`(profile, value, composer, intValue)
            else -> PharmacyListKt.`$r8$lambda$gPGuWelO1sBFr88uKPy2Veu1joA`(profile, value, composer, intValue)
        }
    }
}
