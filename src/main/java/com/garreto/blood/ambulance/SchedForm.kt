package com.garreto.blood.ambulance

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

/**
 * Validation and labels for the scheduler's form. Times are Dhaka wall-clock: [at] converts.
 */
object SchedForm {
    /** Earliest allowed start: 2 hours from now. */
    const val MIN_AHEAD = 2 * 3_600_000L

    /** Latest allowed start: 60 days from now. */
    const val MAX_AHEAD = 60L * 86_400_000L

    /**
     * One hour in milliseconds. MIN_AHEAD equals 2 × HOUR.
     */
    const val HOUR = 3_600_000L

    /** The chosen day at [hour]:[minute] Dhaka time, or null until all three are picked. */
    fun at(date: Long?, hour: Int?, minute: Int?): Long? =
        if (date == null || hour == null || minute == null) null
        else Rules.dhakaMillis(date, hour, minute)

    /**
     * Returned by error when validPhone is false.
     */
    fun badPhone(): String =
        tr("Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন")

    /** The allowed booking window, as shown to the user. */
    fun ahead(): String =
        tr("From 2 hours to 60 days ahead",
            "২ ঘণ্টা পর থেকে ৬০ দিনের মধ্যে")

    /** The date row's label. */
    fun day(): String = tr("Day", "দিন")

    /** Choices for how many times, 2..8. */
    val TIMES: List<Int> = (2..8).toList()
    /**
     * Keep this inside TIMES (2..8) so the default is one of the offered choices.
     */
    const val DEFAULT_TIMES = 4

    /** The label beside the "how many times" choice. */
    fun howMany(): String = tr("How many times", "কতবার")
    /** The note field's label. */
    fun note(): String = tr("Note (optional)", "নোট (ঐচ্ছিক)")

    /** The label beside the pickup field. */
    fun pickup(): String = tr("Where to pick up", "কোথা থেকে নেবে")

    /** The time row's label. */
    fun time(): String = tr("Time", "সময়")

    fun weekly(): String = tr("Every week", "প্রতি সপ্তাহে")

    /** The first reason the booking can't be sent yet — null when it can. */
    fun error(time: Long?, now: Long, pickup: String, validPhone: Boolean,
              dest: Dest?): String? = when {
        // Checks run in this order and only the first failure is returned, so a missing time hides
        // pickup, phone and destination errors.
        time == null -> pickDayTime()
        // Both bounds are inclusive. With now = 0, a time of 7,200,000 passes and 7,199,999 fails.
        time < now + MIN_AHEAD -> badTime()
        // MAX_AHEAD is 60 × 86,400,000 = 5,184,000,000 ms past now.
        time > now + MAX_AHEAD -> badTime()
        // Whitespace-only input counts as no pickup.
        pickup.isBlank() -> noPickup()
        !validPhone -> badPhone()
        dest == null -> noDest()
        else -> null
    }

    fun pickDayTime(): String =
        tr("Choose the day and time", "দিন আর সময় বেছে নিন")
    fun noPickup(): String =
        tr("Write where to pick up (address or landmark)",
            "কোথা থেকে নেবে লিখুন (ঠিকানা বা চেনা জায়গা)")
    fun noDest(): String =
        tr("Choose where to go", "\"কোথায় যাবেন\" বেছে নিন")

    /** Explains how the fare is agreed and when the owner sees the user's details. */
    fun info(): String =
        tr("The owner names a fare — tap \"Agree\" if it suits you. The owner sees your name, address and " +
                "phone only after you agree.",
            "মালিক ভাড়া বলবেন — ঠিক থাকলে \"রাজি\" চাপুন। আপনার নাম, ঠিকানা আর ফোন মালিক দেখবেন আপনি রাজি হলে।")

    /** Shown when the chosen time is outside the allowed window. */
    fun badTime(): String =
        tr("Choose a time from 2 hours to 60 days ahead",
            "২ ঘণ্টা পর থেকে ৬০ দিনের মধ্যে সময় বেছে নিন")

    // Shown when a logged-out user tries to book a scheduled trip.
    fun login(): String = tr("Log in to book a scheduled trip", "আগাম ট্রিপের জন্য লগইন করুন")
}
