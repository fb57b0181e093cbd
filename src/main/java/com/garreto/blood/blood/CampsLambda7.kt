/*
 * Wraps a call to one of 30 target functions in a single two-argument function object. The four
 * slots, arg0 to arg3, hold each target's leading arguments, classId picks the target and flags is
 * passed on unchanged. invoke takes a Composer and an Int, casts every slot to the type its target
 * expects, and makes the call. The constructors only decide which value lands in which slot, and
 * each case reads the slots back in its own order, so a constructor and its case must be changed
 * together.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

import com.garreto.blood.account.AccountInfo
import com.garreto.blood.account.AccountKt
import com.garreto.blood.account.CareAccessKt
import com.garreto.blood.account.FamilyMember
import com.garreto.blood.ambulance.AmbCar
import com.garreto.blood.ambulance.AmbFareKt
import com.garreto.blood.ambulance.AmbReq
import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.ambulance.AmbulanceRequestDialogKt
import com.garreto.blood.ambulance.AmbulanceRequestScreenKt
import com.garreto.blood.ambulance.ChartDraft
import com.garreto.blood.ambulance.Dest
import com.garreto.blood.calls.CallActivityKt
import com.garreto.blood.calls.CallOp
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.HealthTipsKt
import com.garreto.blood.community.Tip
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.HomeBookProKt
import com.garreto.blood.doctor.HomeBookUiKt
import com.garreto.blood.doctor.HomeCareKt
import com.garreto.blood.doctor.HomeSettingsPartsKt
import com.garreto.blood.doctor.appointment.ChamberEditScreenKt
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.doctor.appointment.LateInfo
import com.garreto.blood.doctor.appointment.QueueChamber
import com.garreto.blood.doctor.appointment.QueueKt
import com.garreto.blood.doctor.appointment.QueueRow
import com.garreto.blood.doctor.appointment.QueueViewKt
import com.garreto.blood.doctor.appointment.TodayQueueKt
import com.garreto.blood.lab.LabRangesKt
import com.garreto.blood.lab.TestDef
import com.garreto.blood.labstock.LabStockBuyKt
import com.garreto.blood.labstock.LabStockCan
import com.garreto.blood.labstock.LabStockItemsKt
import com.garreto.blood.labstock.LabStockShortUseKt
import com.garreto.blood.labstock.StockGood
import com.garreto.blood.labstock.StockLot
import com.garreto.blood.labstock.StockMove
import com.garreto.blood.pharmacy.MedFindKt
import com.garreto.blood.pharmacy.MyFind
import com.garreto.blood.pharmacy.PharmacyListKt
import com.garreto.blood.settings.SettingsKt
import com.garreto.blood.shop.counter.DeskDevice
import com.garreto.blood.shop.counter.DeskScreensKt

import kotlinx.coroutines.CoroutineScope

/**
 * classId is not checked at construction, so a wrong id or a wrong slot content only shows up when
 * invoke runs.
 */
class CampsLambda7(val flags: Int, val classId: Int, val arg0: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?) : (Any?, Any?) -> Any? {
    
    /**
     * The slots are filled as arg0 = op, arg1 = onSpeaker, arg2 = onEnd and arg3 = onMute. Case 9
     * reads them as arg0, arg2, arg3, arg1, so InCall receives op, onEnd, onMute and onSpeaker in
     * this constructor's own order.
     */
    constructor(op: CallOp, onEnd: () -> Unit, onMute: (Boolean) -> Unit, onSpeaker: () -> Unit, flags: Int) : this(flags, 9, op, onSpeaker, onEnd, onMute)
    
    /**
     * The slots are filled as arg1 = onOpenAccount, arg2 = onOpenCare and arg3 = onChange. Case 28
     * passes arg3, arg2, arg1, so ProfileSection gets onChange, onOpenCare and onOpenAccount after
     * me.
     */
    constructor(me: Profile, onChange: (Any?) -> Unit, onOpenCare: () -> Unit, onOpenAccount: () -> Unit, flags: Int) : this(flags, 28, me, onOpenAccount, onOpenCare, onChange)
    
    /**
     * The slots are filled as arg1 = onOpenList, arg2 = onBack and arg3 = onPick. Case 26 passes
     * arg3, arg1, arg2, which hands MedFind onPick, onOpenList and onBack.
     */
    constructor(me: MyFind, onPick: (Any?) -> Unit, onOpenList: (Any?) -> Unit, onBack: () -> Unit, flags: Int) : this(flags, 26, me, onOpenList, onBack, onPick)

    // The marker only tells this overload apart from the primary constructor.
    @Suppress("UNUSED_PARAMETER")
    constructor(arg0: Any?, arg1: Any?, arg3: Any?, arg2: Any?, flags: Int, classId: Int, marker: Boolean) : this(flags, classId, arg0, arg1, arg2, arg3)

    /**
     * The second parameter goes to arg2 and the third to arg1, and arg2 must be a no-argument
     * function while arg3 must be some function value.
     */
    constructor(arg0: Any?, arg2: Function0<*>, arg1: Any?, arg3: Function<*>, flags: Int, classId: Int) : this(flags, classId, arg0, arg1, arg2, arg3)

    /**
     * Casts to function and list types check only the raw type at runtime. A list with the wrong
     * element type, or a lambda with the wrong parameter types, passes here and fails later where
     * it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // p0 may be null and is passed through as is, but p1 must be a non-null Int or its cast
        // throws.
        val p0Composer = p0 as Composer?
        val p1Int = p1 as Int
        // Ids 0 to 28 each map to one call, and every other value, negative or larger, lands on
        // InventorySection. Several cases read the slots out of order; for example, case 2 passes
        // arg3 before arg2.
        return when (classId) {
            0 -> CampsKt.Camps(arg0 as BloodBank?, arg1 as Camp?, arg2 as () -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            1 -> AccountKt.invokeSetup(arg0 as String?, arg1 as AccountInfo, arg2 as () -> Unit, arg3 as () -> Unit, flags, p0Composer, p1Int)
            2 -> CareAccessKt.invokeCareGrant(arg0 as String, arg1 as String, arg3 as Profile?, arg2 as () -> Unit, flags, p0Composer, p1Int)
            3 -> CareAccessKt.invokeCareManage(arg0 as FamilyMember, arg2 as () -> Unit, arg1 as () -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            4 -> AmbFareKt.CabFareReview(arg0 as String?, arg1 as Int?, arg2 as ChartDraft?, arg3 as (String?) -> Unit, flags, p0Composer, p1Int)
            5 -> AmbulanceRequestDialogKt.DestQuickPickRow(arg0 as List<String>, arg1 as List<Any?>, arg2 as Dest, arg3 as (Dest) -> Unit, flags, p0Composer, p1Int)
            6 -> AmbulanceRequestDialogKt.AmbulanceRequestForm(arg0 as Ambulance, arg1 as String?, arg2 as () -> Unit, arg3 as () -> Unit, flags, p0Composer, p1Int)
            7 -> AmbulanceRequestScreenKt.GoldenSpace(arg0 as String?, arg1 as List<String>, arg2 as () -> Unit, arg3 as (String, Boolean) -> Unit, flags, p0Composer, p1Int)
            // Slots are not always callbacks. In case 8, arg2 is a CoroutineScope and arg3 a
            // String, and in case 12, arg2 is a String passed last.
            8 -> AmbulanceRequestScreenKt.invokeLiveMap(arg0 as AmbReq, arg1 as AmbCar?, arg2 as CoroutineScope, arg3 as String?, flags, p0Composer, p1Int)
            9 -> CallActivityKt.InCall(arg0 as CallOp, arg2 as () -> Unit, arg3 as (Boolean) -> Unit, arg1 as () -> Unit, flags, p0Composer, p1Int)
            10 -> HealthTipsKt.TipDetail(arg0 as Tip?, arg1 as CommunityMe?, arg2 as () -> Unit, arg3 as () -> Unit, flags, p0Composer, p1Int)
            11 -> HomeBookProKt.invokeBookDoctor(arg0 as String?, arg1 as String?, arg3 as (String?) -> Unit, arg2 as (String?) -> Unit, flags, p0Composer, p1Int)
            12 -> HomeBookProKt.invokeBookPro(arg0 as String?, arg1 as String?, arg3 as (String?) -> Unit, arg2 as String?, flags, p0Composer, p1Int)
            13 -> HomeBookUiKt.invokeBookPatientForm(arg0 as String?, arg2 as () -> Unit, arg1 as String?, arg3 as (String?, String?, Boolean?) -> Unit, flags, p0Composer, p1Int)
            14 -> HomeCareKt.invokeHomeHeader(arg0 as String, arg1 as Profile?, arg3 as CommunityMe?, arg2 as () -> Unit, flags, p0Composer, p1Int)
            15 -> HomeSettingsPartsKt.invokeSettings(arg0 as String, arg1 as String, arg3 as String?, arg2 as () -> Unit, flags, p0Composer, p1Int)
            16 -> ChamberEditScreenKt.PreviewSaved(arg0 as ChamberForm, arg1 as String, arg3 as (ChamberForm) -> Unit, arg2 as () -> Unit, flags, p0Composer, p1Int)
            17 -> QueueKt.MoveRow(arg0 as String?, arg1 as LateInfo, arg2 as () -> Unit, arg3 as () -> Unit, flags, p0Composer, p1Int)
            18 -> QueueViewKt.QueueView(arg0 as QueueChamber?, arg1 as QueueRow, arg2 as String?, arg3 as (Any?, Any?) -> Unit, flags, p0Composer, p1Int)
            19 -> TodayQueueKt.QueueList(arg0 as List<QueueRow>, arg1 as String?, arg2 as () -> Unit, arg3 as (QueueRow, String, Int, Int) -> Unit, flags, p0Composer, p1Int)
            20 -> LabRangesKt.RangesGrid(arg0 as TestDef?, arg1 as List<Any?>, arg2 as (Any?, Any?) -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            21 -> LabStockBuyKt.ShopProductRow(arg0 as String?, arg1 as String, arg2 as () -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            22 -> LabStockItemsKt.GoodRow(arg0 as StockGood?, arg1 as StockLot?, arg2 as () -> Unit, arg3 as (Any?, Any?) -> Unit, flags, p0Composer, p1Int)
            23 -> LabStockItemsKt.GoodLotList(arg0 as StockGood?, arg1 as List<StockLot>, arg2 as () -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            24 -> LabStockItemsKt.GoodLotRow(arg0 as StockGood?, arg1 as StockLot?, arg2 as () -> Unit, arg3 as (Any?) -> Unit, flags, p0Composer, p1Int)
            25 -> LabStockShortUseKt.MoveRow(arg0 as StockMove?, arg1 as String?, arg3 as LabStockCan?, arg2 as () -> Unit, flags, p0Composer, p1Int)
            26 -> MedFindKt.MedFind(arg0 as MyFind?, arg3 as (Any?) -> Unit, arg1 as (Any?) -> Unit, arg2 as () -> Unit, flags, p0Composer, p1Int)
            27 -> PharmacyListKt.invokePharmList(arg0 as String, arg1 as List<Any?>, arg2 as () -> Unit, arg3 as (Any?, Any?, Any?) -> Unit, flags, p0Composer, p1Int)
            // Case 28 depends on the slot layout of the Profile constructor above, so changing
            // either side alone scrambles which callback ProfileSection receives.
            28 -> SettingsKt.ProfileSection(arg0 as Profile?, arg3 as (Any?) -> Unit, arg2 as () -> Unit, arg1 as () -> Unit, flags, p0Composer, p1Int)
            else -> DeskScreensKt.InventorySection(arg0 as DeskDevice?, arg1 as List<Any?>, arg2 as String?, arg3 as (String?) -> Unit, flags, p0Composer, p1Int)
        }
    }
}
