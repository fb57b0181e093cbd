/*
 * Turns one captured MutableState into a one-argument callback, so a single class serves many
 * input handlers that update state from a value. Invoke casts its argument to the type the chosen
 * body takes and returns that body's result. Most bodies take a String, but ids 3, 7 and 9 take a
 * Boolean, id 15 a Map and id 18 a FindShop.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

/** Runs one of several state-bound one-argument lambda bodies, chosen by [`$r8$classId`]. */
class `MedFindKt$$ExternalSyntheticLambda4` : (Any?) -> Any? {
    /**
     * Ids 0 through 18 are matched explicitly; 19 and every other value, including negatives, run
     * the final PharmacyPanesKt body.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * Passed to every body ahead of the call-time value; the wrapper itself never touches it.
     */
    @JvmField
    val `f$0`: MutableState<*>

    constructor(classId: Int, mutableState: MutableState<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = mutableState
    }

    override fun invoke(p1: Any?): Any? {
        // The argument's type depends on the id, so pairing an id with the wrong kind of input,
        // such as a String for id 3, throws ClassCastException before any body runs.
        when (this.`$r8$classId`) {
            0 ->
                return MedFindKt.`$r8$lambda$YfKfOua_xUlp0xbFX7Qd2F5n2F8`(this.`f$0`, p1 as String)
            1 ->
                return `MedFindKt$MedFindPanel$4$3`.`$r8$lambda$mTPHGu8b_SVfISmFqq1_MPw_ZPQ`(this.`f$0`, p1 as String)
            2 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$oM0cChxm5lnSMTuS2mOKTUApfWQ`(this.`f$0`, p1 as String)
            3 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$kohTvDarBSeZTTiEyXGeVUsWXIQ`(this.`f$0`, p1 as Boolean)
            4 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$ZuNu0oxxDZKelRZDxPhQhDcBWfg`(this.`f$0`, p1 as String)
            5 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$1cm42_M_csK05c9ZwDJbyl6iLWs`(this.`f$0`, p1 as String)
            6 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$ScxDOg5Lzpa3fj1SO9JD_MbEM0Y`(this.`f$0`, p1 as String)
            7 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$TADWqqsI2gs5APpId7SwfxGH5xo`(this.`f$0`, p1 as Boolean)
            8 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$tquenQ5G5YW8qABkWg_e_Oo1tOY`(this.`f$0`, p1 as String)
            9 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$zIug_BxclC0DWzjn4f_fKV9zh5k`(this.`f$0`, p1 as Boolean)
            10 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$0AmuHDeE_r_QsArO3a_3cDOOQ0I`(this.`f$0`, p1 as String)
            11 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$LOkktz8cYWrQJ80Da1DGbj1ByDg`(this.`f$0`, p1 as String)
            12 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$JdSiv3bMGesmIZB2qw6mEntQ95g`(this.`f$0`, p1 as String)
            13 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$UlV_avalqlWvlAA8dHN1qmh5lUk`(this.`f$0`, p1 as String)
            14 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$g6uU5pBT46HWIXrrtVc_BEL8I_c`(this.`f$0`, p1 as String)
            // This cast checks only that the argument is a Map; its key and value types are not
            // checked here.
            15 ->
                return `MyPharmacyKt$ShopEditScreen$3`.`$r8$lambda$xelHaRTE6_5zRyIMD1nfxooKUGE`(this.`f$0`, p1 as Map<*, *>)
            16 ->
                return `PharmacyListKt$NearbyPharmacies$4`.`$r8$lambda$G34oSwwrX9DnDnCamUakAYgrr1s`(this.`f$0`, p1 as String)
            17 ->
                return `PharmacyListKt$PharmacyRatingDialog$2`.`$r8$lambda$RFlUmCBcKxzX5McRZ3hZxTrngQc`(this.`f$0`, p1 as String)
            18 ->
                return MedFindKt.`$r8$lambda$1ZcqXlhiEsZO7pF1cJF1KLAgw2k`(this.`f$0`, p1 as FindShop)
            else ->
                return PharmacyPanesKt.`$r8$lambda$1Oj9VE4O1tvo_70bvqfCbkpL6DI`(this.`f$0`, p1 as String)
        }
    }
}
