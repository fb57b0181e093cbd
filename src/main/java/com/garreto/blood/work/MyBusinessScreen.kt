package com.garreto.blood.work

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import com.garreto.blood.ambulance.DriverAmbulancePage
import com.garreto.blood.ambulance.MyAmbulancePage
import com.garreto.blood.blood.BankStaffPage
import com.garreto.blood.blood.BloodBankPage
import com.garreto.blood.core.data.Profile
import com.garreto.blood.lab.MyLabPanel
import com.garreto.blood.pharmacy.MyPharmacyPanel

/**
 * The work page of a business the user owns, by kind: the pharmacy or lab panel of [shopId] (the
 * first one without it), the blood bank of that id, or the fleet. Switching to another business
 * in the page's header hands its row to [onGo].
 */
@Composable
fun MyBusinessScreen(kind: String, pr: Profile?, onBack: () -> Unit, onGo: (MyBiz) -> Unit, shopId: String? = null) {
    val summary = MyWork.summary.value
    val all = MyBizList.of(summary)
    val biz = all.firstOrNull { it.role == kind && it.staff == null && (shopId == null || shopId == it.shopId || shopId == it.bankId) }
    val profile = pr ?: Profile()
    val onSwitch: (String) -> Unit = { key -> MyBizList.find(all, key, summary)?.let(onGo) }
    // Another business of the same kind (switched to in the header) is a page of its own, loaded anew.
    key(shopId) { when (kind) {
        "pharmacy" -> MyPharmacyPanel(profile, biz, onBack, onSwitch)
        "lab" -> MyLabPanel(profile, biz, onBack, onSwitch)
        "bloodbank" -> BloodBankPage(profile, biz, onBack, onSwitch)
        "ambulance" -> MyAmbulancePage(profile, biz, onBack, onSwitch)
        // No page of this kind: back to where the user came from.
        else -> LaunchedEffect(kind) { onBack() }
    } }
}

/**
 * The page a staff member works in for business [bizId] of [kind]: the pharmacy or lab panel in
 * staff view, the blood bank's staff page, or the driver's page of the car. When the membership is
 * gone the user lands on the work tab through [onGoMyShops].
 */
@Composable
fun StaffWorkScreen(
    kind: String,
    bizId: String,
    pr: Profile?,
    onBack: () -> Unit,
    onOpenOther: (MyBiz) -> Unit,
    onGoMyShops: () -> Unit,
) {
    val summary = MyWork.summary.value
    val all = MyBizList.of(summary)
    val biz = all.firstOrNull { it.staff?.kind == kind && it.staff.bizId == bizId }
    if (biz == null) {
        LaunchedEffect(kind, bizId) { onGoMyShops() }
        return
    }
    val profile = pr ?: Profile()
    val onSwitch: (String) -> Unit = { key -> MyBizList.find(all, key, summary)?.let(onOpenOther) }
    when (kind) {
        "pharmacy" -> MyPharmacyPanel(profile, biz, onBack, onSwitch)
        "lab" -> MyLabPanel(profile, biz, onBack, onSwitch, staffView = true)
        "bloodbank" -> BankStaffPage(biz, onBack, onSwitch)
        "ambulance" -> DriverAmbulancePage(bizId, biz.name, onMissing = onGoMyShops)
        else -> LaunchedEffect(kind) { onGoMyShops() }
    }
}
