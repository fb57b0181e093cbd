package com.garreto.blood.ambulance

/* ════════════════════════════════════════════════════════════════════════
 *  অ্যাম্বুলেন্স সময়সূচি
 * ════════════════════════════════════════════════════════════════════════ */
data class AmbSched(
    val id: String,
    val ambulanceId: String,
    val carName: String,
    val status: String,
    val district: String,
    val upazilaId: Int?,
    val at: Long,
    val repeatWeekly: Boolean = false,
    val times: Int = 1,
    val oxygen: Boolean = false,
    val destLabel: String = "",
    val createdAt: Long = 0L,
    val runs: List<SchedRun> = emptyList(),
    val fare: Int? = null,
    val cancelledBy: String? = null,
    val reason: String? = null,
    val patientName: String = "",
    val phone: String = "",
    val pickup: String = "",
    val note: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val driverName: String? = null,
    val driverUid: String? = null,
    /** ড্রাইভার/অ্যাম্বুলেন্সের ফোন */
    val carPhone: String = "",
) {
    /** অনুরোধ এখনো খোলা আছে (requested / quoted / accepted) */
    val open: Boolean get() = status == "requested" || status == "quoted" || status == "accepted"
    /** এখনো চালু হয়নি এমন ফেরিগুলো */
    val waiting: List<SchedRun> get() = runs.filter { it.status == "waiting" }
    /** পরবর্তী চালু হওয়ার সময় — প্রথম আসন্ন ফেরির; কোনোটি না থাকলে `at` */
    val nextAt: Long get() = waiting.firstOrNull()?.at ?: at
}
