package com.garreto.blood.rx

import androidx.compose.runtime.Composable

import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.OfflineBizCard
import com.garreto.blood.work.ChamberAbsenceCards
import com.garreto.blood.work.ChamberDayControls
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkUnit

/** Assist's Rx work: chamber absence cards, chamber day controls and the doctor's offline chamber card. */
@Composable
internal fun RxAssistScreenContent(biz: MyBiz, units: List<WorkUnit>, doc: RxDoctor, key: WorkKey) {
    ChamberAbsenceCards(biz)
    // Only the key's own chamber when it names one, otherwise every unit.
    val visible = units.filter { key.sub == null || it.chamberKey == key.sub }
    // When no unit's chamberKey equals key.sub, this receives an empty list.
    ChamberDayControls(visible)
    // Shown regardless of the filter, keyed by "chamber" and the doctor's uid.
    OfflineBizCard("chamber", doc.uid, OffBiz(doc.name))
}
