/*
 * Builds the on-screen text for scheduled ambulance trips, with each function handing an English
 * and a Bangla phrase to tr. Most functions are fixed labels, and the rest build their text from
 * an AmbSched or from plain values. run and whenLine both take their time text from whenAt.
 * patientState and ownerState read the same status, reason and cancelledBy fields but word the
 * result for the patient or for the owner.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DialogText
import com.garreto.blood.doctor.Areas

/**
 * Wording for scheduled trips, in English and Bangla.
 */
object SchedText {

    /** The driver's name, labelled. */
    fun driver(name: String) = tr("Driver: $name", "চালক: $name")

    /**
     * Used in place of driver(name) when the viewer is the driver.
     */
    fun driverYou() = tr("Driver: you", "চালক: আপনি")

    /** One run of the trip: its number, time and status. */
    fun run(order: Int, nextAt: Long, status: String) =
        tr("Trip $order", "ট্রিপ ${num(order)}") +
            " · ${whenAt(nextAt)} · ${runStatus(status)}"

    /** Day, then time. */
    fun whenAt(at: Long) = "${Rules.formatDayDhaka(at)}, ${Rules.formatTime(at)}"

    /** A run's status in words. */
    fun runStatus(st: String) = when (st) {
        "waiting" -> tr("Waiting", "অপেক্ষায়")
        "started" -> tr("Started", "শুরু হয়েছে")
        "cancelled" -> tr("Cancelled", "বাতিল")
        else -> tr("Did not happen", "হয়নি")
    }

    fun seeTrip() = tr("See the trip", "ট্রিপটা দেখুন")

    fun me() = tr("Me", "আমি নিজে")

    /** The address, labelled. */
    fun address(addr: String) = tr("Address: $addr", "ঠিকানা: $addr")

    /** When this trip is for. */
    fun whenLine(s: AmbSched): String {
        // The next run's day and time are always shown.
        val head = whenAt(s.nextAt)
        // The weekly suffix is added only for a repeating plan with more than one run:
        // repeatWeekly with times 4 gives head followed by " · every week, 4 times", while times 1
        // gives head alone.
        return if (s.repeatWeekly && s.times > 1)
            head + weekly(s.times) else head
    }

    /**
     * Starts with its own " · " separator so that whenLine can append it straight onto whenAt's
     * text.
     */
    fun weekly(times: Int) = tr(" · every week, $times times", " · প্রতি সপ্তাহে, ${num(times)}বার")

    fun mine() = tr("My scheduled trips", "আমার আগাম ট্রিপ")

    fun empty() = tr("No scheduled trips here", "এখানে কোনো আগাম ট্রিপ নেই")

    fun title() = tr("Scheduled trip", "আগাম ট্রিপ")

    fun from() = tr("From", "কোথা থেকে")

    fun to() = tr("To", "কোথায়")

    fun oxygen() = tr("Oxygen", "অক্সিজেন")

    fun call() = tr("Call", "ফোন করুন")

    fun onMap() = tr("See on the map", "ম্যাপে দেখুন")

    /** Area and destination, joined by an arrow; blank parts are left out. */
    fun route(s: AmbSched) =
        listOf(area(s), s.destLabel).filter { it.isNotBlank() }.joinToString(" → ")

    /**
     * route puts this first, and when it comes back blank route shows only destLabel.
     */
    fun area(s: AmbSched): String =
        Areas.label(s.district, s.upazilaId, null)

    /** Its state in the patient's own words. */
    fun patientState(s: AmbSched): String = when (s.status) {
        "requested" -> tr("Waiting for the owner's answer",
            "মালিকের উত্তরের অপেক্ষা")
        "quoted" -> tr("The owner's fare: ${taka(s.fare)} a trip",
            "মালিকের ভাড়া: প্রতি ট্রিপ ${taka(s.fare)}")
        "accepted" -> tr("Booked — ${taka(s.fare)} a trip",
            "ঠিক হয়েছে — প্রতি ট্রিপ ${taka(s.fare)}")
        "declined" -> tr("The car can't take it — ask another ambulance",
            "গাড়িটা নিতে পারবে না — অন্য গাড়িকে বলুন")
        "expired" -> if (s.reason == "not_agreed")
            // An expired plan is blamed on the patient only for reason "not_agreed"; any other
            // reason reads as the owner not answering.
            tr("You did not agree in time — not booked", "সময়মতো রাজি হননি — ঠিক হয়নি")
        else tr("The owner did not answer — not booked", "মালিক উত্তর দেননি — ঠিক হয়নি")
        "done" -> tr("Done", "শেষ")
        else -> when {
            // Any status not matched above lands here, including "cancelled" and unknown values.
            // The checks run in order, so a reason of "fare" or "car_unlisted" wins over who
            // cancelled.
            s.reason == "fare" -> tr("You did not agree to the fare",
                "আপনি ভাড়ায় রাজি হননি")
            s.reason == "car_unlisted" -> tr("Cancelled: the car is not listed now",
                "বাতিল: গাড়ি এখন তালিকায় নেই")
            s.cancelledBy == "patient" -> tr("You cancelled", "আপনি বাতিল করেছেন")
            s.cancelledBy == "owner" -> tr("The car's owner cancelled",
                "গাড়ির মালিক বাতিল করেছেন")
            else -> tr("Cancelled", "বাতিল")
        }
    }

    /** Its state in the owner's words. */
    fun ownerState(s: AmbSched): String = when (s.status) {
        "requested" -> ""
        "quoted" -> s.fare?.let { youSaid(it) } ?: ""
        "accepted" -> ""
        "done" -> tr("Done", "শেষ")
        "declined" -> tr("You said no", "আপনি নেননি")
        "expired" -> if (s.reason == "not_agreed")
            // Mirrors patientState's expired case, but from the owner's side.
            tr("The patient did not agree in time", "রোগী সময়মতো রাজি হননি")
        else tr("Not answered in time", "সময়মতো উত্তর দেননি")
        else -> when {
            // Same order as patientState's fallback, with the cancelledBy wording swapped so that
            // "owner" reads as "You".
            s.reason == "fare" -> tr("The patient did not agree to the fare",
                "রোগী ভাড়ায় রাজি হননি")
            s.reason == "car_unlisted" -> tr("Cancelled: the car was not listed",
                "বাতিল: গাড়ি তালিকায় ছিল না")
            s.cancelledBy == "patient" -> tr("The patient cancelled",
                "রোগী বাতিল করেছেন")
            s.cancelledBy == "owner" -> tr("You cancelled", "আপনি বাতিল করেছেন")
            else -> tr("Cancelled", "বাতিল")
        }
    }

    /**
     * ownerState shows this for a quoted plan with a fare. A quoted plan with a null fare shows
     * empty text, as do requested and accepted.
     */
    fun youSaid(fare: Int) = tr("You said ${taka(fare)} — waiting for the patient",
        "আপনি বলেছেন ${taka(fare)} — রোগীর উত্তরের অপেক্ষা")

    /** The patient's name, labelled. */
    fun patient(name: String) = tr("Patient: $name", "রোগী: $name")

    fun fareField() = tr("Fare per trip (৳)", "প্রতি ট্রিপের ভাড়া (৳)")

    fun cant() = tr("Can't", "পারব না")

    fun cantAsk() = tr("Say no to this scheduled trip?", "এই আগাম ট্রিপ নেবেন না?")

    /**
     * Reuses the shared dialog wording for "no" instead of a tr pair of its own.
     */
    fun keep() = DialogText.no()

    /** The fare per trip. */
    fun perTrip(fare: Int) = tr("${taka(fare)} a trip", "প্রতি ট্রিপ ${taka(fare)}")

    /** The owner's yes, with the fare when one is set. */
    fun come(fare: Int?) = if (fare != null && fare > 0)
        tr("I'll come — ${taka(fare)}", "আসছি — ${taka(fare)}")
    else tr("I'll come", "আসছি")

    fun badFare() = tr("Write the fare in whole taka (৳100 or more)",
        "ভাড়া পুরো টাকায় লিখুন (৳১০০ বা বেশি)")

    fun whoDrives() = tr("Who drives", "কে চালাবেন")

    /** Note for the driver the owner gave the trip to. */
    fun driverNote() = tr(
        "The owner gave you this trip. An hour before each trip it becomes a normal trip in Calls › In progress.",
        "মালিক এই ট্রিপ আপনাকে দিয়েছেন। প্রতিটা ট্রিপের এক ঘণ্টা আগে এটা ডাক › চলছে-তে সাধারণ ট্রিপ হয়ে যায়।")

    /**
     * Cancels the whole schedule, while cancelOne covers a single run.
     */
    fun cancelAll() = tr("Cancel the scheduled trip", "আগাম ট্রিপ বাতিল")

    fun cancelAsk() = tr("Cancel this scheduled trip?", "এই আগাম ট্রিপ বাতিল করবেন?")

    fun cancelOne() = tr("Cancel this trip", "এই ট্রিপ বাতিল")

    fun cancelGo() = tr("Cancel the trip", "বাতিল করুন")

    /**
     * The same sentence as the second half of driverNote, without the part about the owner giving
     * the trip.
     */
    fun becomesTrip() = tr("An hour before each trip it becomes a normal trip in Calls › In progress.",
        "প্রতিটা ট্রিপের এক ঘণ্টা আগে এটা ডাক › চলছে-তে সাধারণ ট্রিপ হয়ে যায়।")
}
