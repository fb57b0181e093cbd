/*
 * Packs two captured values and two integer flags into one Function2 object. When it is called
 * with a Composer and an Int, it forwards all six to one of eighteen composable bodies chosen by
 * the class id. The constructor used decides which captured value lands in f$0 and which in f$1.
 * Each branch of invoke casts those two fields to the types its target expects, so a class id
 * paired with the wrong values fails with ClassCastException on the first call, not at
 * construction.
 */
package com.garreto.blood

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.account.AccountKt
import com.garreto.blood.account.MyDataDownloadKt
import com.garreto.blood.ambulance.AmbDriverKt
import com.garreto.blood.ambulance.AmbDriving
import com.garreto.blood.ambulance.AmbEmergencyKt
import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.ambulance.MyAmbulancesKt
import com.garreto.blood.ambulance.SavedAmbList
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.SafetyCheckinKt
import com.garreto.blood.doctor.SafetyMine
import com.garreto.blood.doctor.packages.PkgUiKt
import com.garreto.blood.home.ServicesKt
import com.garreto.blood.listings.ListingCardData
import com.garreto.blood.listings.ListingListKt
import com.garreto.blood.listings.PublicRatingsKt
import com.garreto.blood.listings.RatingsRef
import com.garreto.blood.pay.PayClaim
import com.garreto.blood.pay.PaySheetKt
import com.garreto.blood.shop.counter.PinLockKt
import com.garreto.blood.shop.stock.ShopSuppliersKt
import com.garreto.blood.shop.stock.StockItem
import com.garreto.blood.shop.stock.StockMovesKt
import com.garreto.blood.shop.stock.SupplierMoney
import com.garreto.blood.work.StaffMembership
import com.garreto.blood.work.StaffWorkKt
import com.garreto.blood.work.report.StaffReportsKt

import org.json.JSONObject

class `AppKt$$ExternalSyntheticLambda34` : Function2<Any?, Any?, Any?> {
    /**
     * Picks the branch in invoke. It is set once in the constructor and never changes, so one
     * instance always calls the same target.
     */
    @JvmField
    val `$r8$classId`: Int

    /**
     * Typed Any? because its real type depends on the class id: for example, id 3 reads it as a
     * String and id 16 as a StaffMembership.
     */
    @JvmField
    val `f$0`: Any?

    @JvmField
    val `f$1`: Any?

    @JvmField
    val `f$2`: Int

    /**
     * Passed unchanged to every target as its fourth argument, right after f$2; invoke never
     * inspects either Int.
     */
    @JvmField
    val `f$3`: Int

    /**
     * Stores the arguments in the layout the targets read: first in f$0, second in f$1, changed in
     * f$2 and defaults in f$3.
     */
    constructor(changed: Int, defaults: Int, classId: Int, first: Any?, second: Any?) {
        this.`$r8$classId` = classId
        this.`f$0` = first
        this.`f$1` = second
        this.`f$2` = changed
        this.`f$3` = defaults
    }

    /**
     * Takes the function first but stores it in f$1 and the other value in f$0, so both
     * constructors leave the same field layout. Ids 1 and 13 then pass f$1 ahead of f$0, so
     * AccountKt receives the Function0 before the Modifier.
     */
    constructor(function: Function0<*>?, first: Any?, changed: Int, defaults: Int, classId: Int) {
        this.`$r8$classId` = classId
        this.`f$1` = function
        this.`f$0` = first
        this.`f$2` = changed
        this.`f$3` = defaults
    }

    // Routes the call to the composable body selected by the class id.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both casts throw if the caller passes anything other than a Composer and a non-null Int.
        val composer = p1 as Composer
        val intValue = p2 as Int
        // Ids 0 to 16 each have their own branch. Any other id, negative ones included, reaches
        // the StaffReportsKt target, which reads f$0 as a JSONObject and f$1 as a String.
        return when (this.`$r8$classId`) {
            // The Map cast checks only that f$0 is a Map, not its key or value types, so a wrongly
            // typed map passes here and fails later, if at all.
            0 -> AppKt.`$r8$lambda$r1VYEpo3pnMr5AuaHCEEitZdkbE`(this.`f$0` as Map<*, *>, this.`f$1` as Function0<*>, this.`f$2`, this.`f$3`, composer, intValue)
            1 -> AccountKt.`$r8$lambda$ohKDD8M5fzVweka7OZWg_aUtYlo`(this.`f$1` as Function0<*>, this.`f$0` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            2 -> MyDataDownloadKt.`$r8$lambda$b__WLlbAq1emOwMovOc585vI7yw`(this.`f$0` as Modifier, this.`f$1` as Function1<*, *>, this.`f$2`, this.`f$3`, composer, intValue)
            3 -> AmbDriverKt.`$r8$lambda$_zOOVBb_g_AGETvjmPO_6vI2Q50`(this.`f$0` as String, this.`f$1` as AmbDriving, this.`f$2`, this.`f$3`, composer, intValue)
            4 -> AmbEmergencyKt.`$r8$lambda$Wd6y_bHOXKO_9E1GUyfI4igASSg`(this.`f$0` as SavedAmbList, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            5 -> MyAmbulancesKt.`$r8$lambda$85TufMOv86Scx0_fC6BQMGiKtlA`(this.`f$0` as Ambulance, this.`f$1` as Function0<*>, this.`f$2`, this.`f$3`, composer, intValue)
            6 -> SafetyCheckinKt.`$r8$lambda$IIUoGrbUJ1AfwtWWYKGsU5cj4AA`(this.`f$0` as SafetyMine, this.`f$1` as String, this.`f$2`, this.`f$3`, composer, intValue)
            7 -> PkgUiKt.`$r8$lambda$m59Zj6lCF6iZ51sGh4raDjWn39w`(this.`f$0` as List<*>, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            8 -> ServicesKt.`$r8$lambda$HxftlD6x0uzXucVoQD_cE0TE2jw`(this.`f$0` as Profile, this.`f$1` as Function0<*>, this.`f$2`, this.`f$3`, composer, intValue)
            9 -> ListingListKt.`$r8$lambda$q5Q_3ci_aS9LHJmLDS1ZGzLIO4A`(this.`f$0` as Map<*, *>, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            10 -> ListingListKt.`$r8$lambda$nsVn3K_E4zcMvXkx02R3dkoK2bQ`(this.`f$0` as ListingCardData, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            11 -> PublicRatingsKt.`$r8$lambda$MXrxsO5eeHvtrUpBK9eGcZzXDaQ`(this.`f$0` as RatingsRef, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            12 -> PaySheetKt.`$r8$lambda$E__ubXk5fg8TH8S4ZzmkfNu9NUI`(this.`f$0` as PayClaim, this.`f$1` as String, this.`f$2`, this.`f$3`, composer, intValue)
            // Like id 1, this branch passes f$1 before f$0, which matches the second constructor
            // storing the Function0 in f$1.
            13 -> PinLockKt.`$r8$lambda$iQztC_5pshbnU3DOXBVaPRWVxFA`(this.`f$1` as Function0<*>, this.`f$0` as Function2<*, *, *>, this.`f$2`, this.`f$3`, composer, intValue)
            14 -> ShopSuppliersKt.`$r8$lambda$_jmvYX6DI9lM88OW0TdCUAUf3Oo`(this.`f$0` as SupplierMoney, this.`f$1` as Modifier, this.`f$2`, this.`f$3`, composer, intValue)
            15 -> StockMovesKt.`$r8$lambda$0AsfyYseMExrYBr6rqqtmfbQTLA`(this.`f$0` as StockItem, this.`f$1` as Function2<*, *, *>, this.`f$2`, this.`f$3`, composer, intValue)
            16 -> StaffWorkKt.`$r8$lambda$dZn8mJMeYfxJ1kLYTk2b94B6ylY`(this.`f$0` as StaffMembership, this.`f$1` as BloodBank, this.`f$2`, this.`f$3`, composer, intValue)
            else -> StaffReportsKt.`$r8$lambda$vLu7g1CnnVptgv8gmdyHpL9bISA`(this.`f$0` as JSONObject, this.`f$1` as String, this.`f$2`, this.`f$3`, composer, intValue)
        }
    }
}
