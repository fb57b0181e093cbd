package com.garreto.blood.core.data

data class BloodRequest(
    val id: String = "",
    val requesterUid: String = "",
    val requesterName: String = "",
    val patientGroup: String = "",
    val component: String = "whole_blood",
    val bags: Int = 1,
    val hospital: String = "",
    val placeName: String = "",
    /** Coordinates of the place. */
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    /** Day the blood is needed (start of day, millis). */
    val neededByMillis: Long = 0,
    /** Exact moment the blood is needed (millis). Null on requests that only
     * carry a day, which fall back to a whole-day window. */
    val neededAtMillis: Long? = null,
    val urgent: Boolean = false,
    val travelFare: Boolean = false,
    val note: String = "",
    val status: String = "open",
    val createdAtMillis: Long = 0,
    /** Server arrival time (millis). */
    val serverCreatedMillis: Long = 0,
    /** Whether donors were already notified for this request. */
    val notified: Boolean = false,
    /** How many donors were notified. */
    val notifiedCount: Int = 0,
    val inboxCount: Int = 0,
    val notifyFailed: Boolean = false,
    val fulfilled: Boolean = false,
    /** How many volunteers said they can give. */
    val acceptedCount: Int = 0,
    val bagsReceived: Int = 0,
    val confirmedCount: Int = 0,
    /** When the request was closed (millis); 0 while open or when unknown. */
    val closedAtMillis: Long = 0L,
    /** What closed the request; "" when open or unknown. */
    val closedBy: String = "",
    /** Re-notify rounds already fired. */
    val notifyRounds: Int = 0,
    /** Millis of the most recent notify burst. */
    val lastNotifiedMillis: Long = 0L,
    val nextNotifyMillis: Long? = null,
) {
    /** When blood stops being useful: 6 hours past the exact time, or a
     * whole day past the needed-by day for day-only requests. */
    val activeUntilMillis: Long
        get() = if (neededAtMillis != null) neededAtMillis + 6 * 3_600_000L
                else neededByMillis + 24L * 3_600_000L
    /**
     * Takes the larger of confirmed and received rather than their sum, so one bag counted both
     * ways is subtracted once; never below zero. Example: 3 bags, 1 confirmed, 2 received leaves
     * 1; 5 received leaves 0.
     */
    val bagsLeft: Int get() = (bags - maxOf(confirmedCount, bagsReceived)).coerceAtLeast(0)

    /** When donations are due. */
    val deadlineMillis: Long
        get() = neededAtMillis ?: (neededByMillis + 18 * 3_600_000L) // 18 hours into the needed-by day (needed-by is midnight-based)
    /**
     * Reads the wall clock, so the result changes over time; any status other than "open" is never
     * active.
     */
    val isActive: Boolean get() = status == "open" && activeUntilMillis > System.currentTimeMillis()

    /** Are donor phone numbers shown for this request at [nowMillis]?
     *  Always while an open request is still useful, and for 7 days after
     *  blood stops being useful (or after the request was closed). */
    fun phonesVisible(nowMillis: Long = System.currentTimeMillis()): Boolean {
        val anchor = if (status == "open") {
            // While open, the anchor stays null until the useful life has passed, which keeps
            // phones visible.
            activeUntilMillis.takeIf { it <= nowMillis }
        } else {
            // A closed request anchors on the closing moment, but never later
            // than the end of its useful life.
            if (closedAtMillis > 0) minOf(closedAtMillis, activeUntilMillis) else activeUntilMillis
        }
        val endOfUsefulLife = anchor ?: return true // open and not past its deadline yet
        // The 7-day limit is inclusive: exactly 7 days after the anchor still counts as visible.
        return nowMillis - endOfUsefulLife <= 7L * 24L * 3_600_000L
    }
}
