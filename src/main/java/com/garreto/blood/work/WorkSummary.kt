package com.garreto.blood.work

import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.RxDoctor

/**
 * ملخّص أعمال الحساب: الإسعاف + المنشآت (الصيدلية، بنك الدم، المختبر) + المهنة والمساعدة.
 *
 * حدود المنشآت:
 *  • الإسعاف = لا تُضاف منشأة أخرى منه.
 *  • الصيدلي = حتى [MAX_SHOPS] صيدليات/حساب.
 *  • طبيب التحاليل = حتى [MAX_SHOPS] مختبرات/حساب.
 *  • بنك الدم = حتى [MAX_BANKS] بنوك/حساب.
 *
 * [canAddAnother] يجمع هذه الحدود في مكان واحد.
 *
 * [staffOf] = المنشآت التي يساعد فيها صاحب الحساب كعامل (إسعاف أو صحي).
 */
data class WorkSummary(
    val ambulances: List<Ambulance> = emptyList(),
    val pharmacy: Pharmacy? = null,      // أول صيدلية
    val bloodBanks: List<BloodBank> = emptyList(),
    val lab: Lab? = null,                // أول مختبر
    val pharmacies: List<Pharmacy> = listOfNotNull(pharmacy),
    val labs: List<Lab> = listOfNotNull(lab),
    val professional: String? = null,    // الكيان الصحي (إن كان له)
    val proSystem: String = "",
    val proTypeLabel: String = "",       // عربي
    val proTypeLabelEn: String = "",     // إنجليزي
    val assisting: List<RxDoctor> = emptyList(),     // يعاونهم صاحب الحساب
    /** المنشآت التي يساعد فيها كعامل طارئ/صحي. */
    val staffOf: List<StaffMembership> = emptyList(),
) {
    /** أعمال تشغيلية فعلية. */
    val hasBusiness get() = BUSINESS_KINDS.any { owns(it) }
    /** أي ارتباط بالعمل: منشأة أو مهنة أو مساعدة أو عضوية طاقم. */
    val any get() = hasBusiness || professional != null ||
        assisting.isNotEmpty() || staffOf.isNotEmpty()

    /** هل يملك منشأة من نوع ما؟ */
    fun owns(kind: String) = when (kind) {
        "ambulance" -> ambulances.isNotEmpty()
        "pharmacy" -> pharmacy != null
        "bloodbank" -> bloodBanks.isNotEmpty()
        else -> lab != null
    }

    /**
     * هل يقبل السقف إضافة منشأة أخرى من هذا النوع (يلزم وجود واحدة على الأقل).
     * الإسعاف لا يقبل؛ الصيدلية والمختبر حتى [MAX_SHOPS]؛ بنك الدم حتى [MAX_BANKS].
     */
    fun canAddAnother(kind: String): Boolean = when (kind) {
        "bloodbank" -> bloodBanks.size in 1 until MAX_BANKS
        "lab" -> labs.size in 1 until MAX_SHOPS
        "pharmacy" -> pharmacies.size in 1 until MAX_SHOPS
        else -> false                    // الإسعاف وغيره: لا إضافة
    }

    /**
     * The caps are exclusive upper bounds in canAddAnother. With MAX_SHOPS = 5, a pharmacy or lab
     * can still be added at size 4, but size 5 returns false. With MAX_BANKS = 3, banks can be
     * added only at sizes 1 and 2. Size 0 also returns false, so canAddAnother never approves the
     * first facility of a kind. Changing a cap here moves the limit for both pharmacies and labs
     * at once.
     */
    companion object {
        /** حد المنشآت الصحية لكل حساب — الصيدليات والمختبرات. */
        const val MAX_SHOPS = 5
        /** حد بنوك الدم لكل حساب. */
        const val MAX_BANKS = 3
    }
}
