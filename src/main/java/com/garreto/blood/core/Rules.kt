package com.garreto.blood.core

import com.garreto.blood.account.DemoLogin
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import java.util.Calendar
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Donor-safety rules and display formatting.
 */
object Rules {

    /* ---- donor hard rules ---- */
    const val MIN_AGE = 18
    const val MAX_AGE = 60
    const val MIN_WEIGHT_KG = 50
    const val PHONE_DAYS_AFTER_END = 7
    const val OUTSIDE_MAX_BACK_DAYS = 120

    enum class CardState { OK, REST, WAIT }   // OK = can donate, REST = past the floor but before the chosen interval, WAIT = blocked

    /** Donor card: ok to donate, recent-but-past-floor (rest), or too soon / body gap (wait). */
    fun donorCard(p: Profile, now: Long = System.currentTimeMillis()): Pair<CardState, String?> {
        // Body gates come first, so missing or out-of-range age or weight blocks the card whatever
        // the donation dates.
        bodyReason(p)?.let { return CardState.WAIT to it }
        // Uses the donor's chosen interval. Inside it, the card is REST once the floor has passed
        // and WAIT before that. The date shown is always the chosen-interval date.
        val next = nextEligibleMillis(p.lastDonationMillis, DonationInterval.days(p.donationIntervalMonths, p.gender))
        if (next != null && now < next) {
            val state = if (isEligible(p.lastDonationMillis, now, DonationInterval.floorDays(p.gender))) CardState.REST else CardState.WAIT
            val d = formatDate(next)
            return state to tr("You can donate again: $d", "আবার দিতে পারবেন: $d")
        }
        return CardState.OK to null
    }

    /* ---- simple defaults ---- */
    const val DEFAULT_RADIUS_KM = 10
    /** Donor radius picker choices (km). */
    val RADIUS_CHOICES = listOf(5, 10, 25, 50)

    // Push cap policy limits.
    const val DEFAULT_PUSH_PER_DAY = 3
    const val MAX_PUSH_PER_DAY_LIMIT = 10
    const val MAX_OPEN_REQUESTS = 2
    /** Donor per-day push quota choices (default [DEFAULT_PUSH_PER_DAY]). */
    val PUSH_PER_DAY_CHOICES = listOf(1, 2, 3, 5, 10)
    /** Blood group value for an unknown group. */
    const val UNKNOWN_GROUP = "unknown"

    /* ---- day math (UTC) ---- */
    // Next eligible instant: last donation + intervalDays days, or null if there is no last donation.
    fun nextEligibleMillis(lastDonationMillis: Long?, intervalDays: Int): Long? =
        lastDonationMillis?.let { it + intervalDays * 86_400_000L }

    fun isEligible(lastDonationMillis: Long?, now: Long = System.currentTimeMillis(), intervalDays: Int): Boolean {
        val next = nextEligibleMillis(lastDonationMillis, intervalDays)
        return next == null || now >= next
    }

    /** Whole years from a UTC-midnight birth date, or null if unknown. */
    fun ageYears(birthDateMillis: Long?): Int? {
        if (birthDateMillis == null) return null
        val utc = TimeZone.getTimeZone("UTC")
        val b = Calendar.getInstance(utc).apply { timeInMillis = birthDateMillis }
        val t = Calendar.getInstance(utc).apply { timeInMillis = todayUtcMidnight() }
        var years = t.get(Calendar.YEAR) - b.get(Calendar.YEAR)
        // Subtract one while this year's birthday hasn't come. A 29 February birthday counts from
        // 1 March in other years, because the 28th is still before the 29th.
        val beforeBirthday = t.get(Calendar.MONTH) < b.get(Calendar.MONTH) ||
            (t.get(Calendar.MONTH) == b.get(Calendar.MONTH) && t.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
        if (beforeBirthday) years--
        return years
    }

    /** Today's local calendar date as UTC-midnight millis. */
    fun todayUtcMidnight(): Long {
        val local = Calendar.getInstance()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Without clear() the current time of day would stay in the fields and the result would
        // not be midnight.
        utc.clear()
        // Takes the device's local calendar date but stores it as UTC midnight, so it lines up
        // with UTC-midnight birth and day values.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis
    }

    private fun bodyReason(p: Profile): String? {
        val age = ageYears(p.birthDateMillis)
        val weight = p.weightKg
        if (age == null || weight == null) {
            return tr("Add your birth date and weight", "জন্ম তারিখ আর ওজন দিন")
        }
        if (age < MIN_AGE) {
            return tr("You must be at least ${num(MIN_AGE)} to donate", "রক্ত দিতে বয়স কমপক্ষে ${num(MIN_AGE)} বছর হতে হয়")
        }
        if (age > MAX_AGE) {
            return tr("Donation is usually not advised after ${num(MAX_AGE)}", "${num(MAX_AGE)} বছরের বেশি বয়সে রক্তদান সাধারণত করা হয় না")
        }
        if (weight < MIN_WEIGHT_KG) {
            return tr("You must weigh at least ${num(MIN_WEIGHT_KG)} kg", "ওজন কমপক্ষে ${num(MIN_WEIGHT_KG)} কেজি হতে হয়")
        }
        return null
    }

    /** Why you can't donate yet, or null if you can. Ordered hard-rules-first: body gates, then the floor. */
    fun notEligibleReason(p: Profile, intervalDays: Int = DonationInterval.floorDays(p.gender)): String? {
        bodyReason(p)?.let { return it }
        if (isEligible(p.lastDonationMillis, intervalDays = intervalDays)) return null
        val next = nextEligibleMillis(p.lastDonationMillis, intervalDays)
        // next is never null here, because a null last donation already counts as eligible.
        val date = formatDate(next ?: 0L)
        return tr("You can donate again from $date", "$date থেকে আবার রক্ত দিতে পারবেন")
    }

    fun formatDate(millisUtc: Long): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = millisUtc }
        val d = cal.get(Calendar.DAY_OF_MONTH)
        val m = cal.get(Calendar.MONTH)
        val y = cal.get(Calendar.YEAR)
        return if (isBangla()) "${num(d)} ${BN_MONTHS[m]} ${num(y)}" else "$d ${EN_MONTHS[m]} $y"
    }

    /**
     * Shifting by the offset before the UTC format shows the Dhaka date. 20:00 UTC shows as the
     * next day.
     */
    fun formatDayDhaka(dayUtcMillis: Long): String = formatDate(dayUtcMillis + DHAKA_OFFSET_MS)

    /** Elapsed time such as "1d 02h 03m 04s"; days and hours are left out while zero. */
    fun formatDuration(millis: Long): String {
        // Pads with ASCII zeros before num, so Bangla output gets localized digits too.
        fun two(n: Long): String = num(n.toString().padStart(2, '0'))

        // Negative input clamps to zero. 93,784,000 ms gives "1d 02h 03m 04s".
        val totalSec = maxOf(0L, millis / 1000)
        val days = totalSec / 86400
        val hours = (totalSec % 86400) / 3600
        val minutes = (totalSec % 3600) / 60
        val seconds = totalSec % 60
        val parts = mutableListOf<String>()
        if (days > 0) parts += num(days) + tr("d", " দিন")
        if (days > 0 || hours > 0) parts += two(hours) + tr("h", " ঘণ্টা")
        parts += two(minutes) + tr("m", " মিনিট")
        parts += two(seconds) + tr("s", " সেকেন্ড")
        return parts.joinToString(" ")
    }

    /** Distance label: "3 km" / "< 1 km" / "১০ কিমি". */
    fun formatKm(km: Double): String = when {
        // Anything under 1 shows as "< 1 km", so "1 km" only comes from 1.0 to 1.49. Larger values
        // round half up, so 2.5 gives 3.
        km < 1 -> tr("< 1 km", "১ কিমির কম")
        else -> num(Math.round(km)) + tr(" km", " কিমি")
    }

    /**
     * Hours 20 to 4 fall to night.
     */
    fun dayPart(hour: Int): String = when (hour) {
        in 5..11 -> "সকাল"
        in 12..14 -> "দুপুর"
        in 15..17 -> "বিকাল"
        in 18..19 -> "সন্ধ্যা"
        else -> "রাত"
    }

    fun formatTime(hour: Int, minute: Int): String {
        // Hour 0 shows as 12 AM and hour 12 as 12 PM. hour is expected in 0..23.
        val h12 = hour % 12
        val h12Display = if (h12 == 0) 12 else h12
        val suffix = if (hour < 12) "AM" else "PM"
        val minStr = minute.toString().padStart(2, '0')
        if (!isBangla()) return "$h12Display:$minStr $suffix"
        // The Bangla form drops AM/PM, and the day-part word carries that meaning.
        val part = dayPart(hour)
        return "$part ${num(h12Display)}:${num(minStr)}"
    }

    fun formatHour(millis: Long): String {
        val (hour, minute) = dhakaHourMinute(millis)
        val h12 = hour % 12
        val h12Display = if (h12 == 0) 12 else h12
        val minStr = minute.toString().padStart(2, '0')
        if (!isBangla()) {
            val suffix = if (hour < 12) "AM" else "PM"
            // On the hour the minutes are left out, giving "3 PM" rather than "3:00 PM".
            return "${h12Display}${if (minute==0) "" else ":$minStr"} $suffix"
        }
        val part = dayPart(hour)
        return "$part ${if (minute==0) "${num(h12Display)}টা" else "${num(h12Display)}:${num(minStr)}"}"
    }

    fun formatHourOfDay(hour: Int): String {
        val h12 = hour % 12
        val h12Display = if (h12 == 0) 12 else h12
        if (!isBangla()) return "$h12Display ${if (hour<12) "AM" else "PM"}"
        val part = dayPart(hour)
        return "$part ${num(h12Display)}টা"
    }

    fun formatTime(millis: Long): String {
        val (hour, minute) = dhakaHourMinute(millis)
        return formatTime(hour, minute)
    }

    /** Needed-by date, followed by ", time" when a time is set. */
    fun formatNeeded(r: BloodRequest): String {
        val dateBn = formatDate(r.neededByMillis)
        val timeBn: String = r.neededAtMillis?.let { ", " + formatTime(it) }.orEmpty()
        return "$dateBn$timeBn"
    }

    /**
     * Treats hour:minute as Dhaka wall-clock time on a UTC-midnight day. 10:30 gives dayStartMs +
     * 4h30m.
     */
    fun dhakaMillis(dayStartMs: Long, hour: Int, minute: Int): Long =
        dayStartMs + 60_000L * (60L * hour + minute) - DHAKA_OFFSET_MS

    fun dhakaHourMinute(millis: Long): Pair<Int, Int> {
        // floorMod keeps instants before the epoch in 0..1439; a plain % would go negative there.
        // millis = 0 gives 360 minutes, that is (6, 0).
        val mins = Math.floorMod((millis + DHAKA_OFFSET_MS) / 60_000L, 1440L).toInt()
        return mins / 60 to mins % 60
    }

    /** Fixed civil offset (UTC+06:00) used to map instants to Dhaka wall-clock times. */
    const val DHAKA_OFFSET_MS = 6 * 3_600_000L

    /** `YYYYMMDD` (or `YYYY-MM-DD`) → UTC-midnight millis, or null. */
    private fun dayKeyMillis(key: String): Long? {
        val s = key.replace("-", "")
        // Only the length and the digits are checked. Dashes are stripped first, so both key forms
        // give the same result.
        if (s.length != 8 || s.any { !it.isDigit() }) return null
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(s.substring(0, 4).toInt(), s.substring(4, 6).toInt() - 1, s.substring(6, 8).toInt())
        return utc.timeInMillis
    }

    /** x-axis (start, end) labels for the day bar chart; preset periods end at "Today"/"আজ". */
    fun dayChartEnds(period: String?, from: String, to: String): Pair<String?, String> {
        // Display label for a day key; left as-is if it doesn't parse.
        val displayDayKey = { k: String -> dayKeyMillis(k)?.let { formatDate(it) } ?: k }
        val today = tr("Today", "আজ")
        return when (period) {
            "today" -> null to today
            "7d" -> tr("7 days ago", "৭ দিন আগে") to today
            "30d" -> tr("30 days ago", "৩০ দিন আগে") to today
            "month" -> (if (from != to) displayDayKey(from) else null) to today
            else -> (if (from != to) displayDayKey(from) else null) to displayDayKey(to) // custom range
        }
    }

    /**
     * Risk label for a donation entry, or null: "backward" when [lastTestedAt] is missing or before
     * [lastDonatedAt]; "short_gap" when it is later but within [intervalDays] days of it.
     */
    fun donationRisk(lastDonatedAt: Long?, lastTestedAt: Long?, intervalDays: Int): String? {
        val d = lastDonatedAt ?: return null
        if (lastTestedAt == null || lastTestedAt < d) return "backward"
        // Past the check above, lastTestedAt is at least d, so equal timestamps give null. A gap
        // of intervalDays days or more also gives null. With 90 days, an 89-day gap is "short_gap"
        // and a 90-day gap is null.
        if (lastTestedAt <= d || lastTestedAt - d >= intervalDays * 86_400_000L) return null
        return "short_gap"
    }

    /**
     * The default is read from the current login on each call that omits isDemo.
     */
    fun isMobile(raw: String, isDemo: Boolean = DemoLogin.isDemo(AuthRepository.currentUid)): Boolean {
        // The number is matched as given. An optional 88 or +88 goes in front of an 11-digit
        // number that starts 01 and then a 3 to 9. Spaces or dashes make it fail.
        val normalizedPattern = """^(\+?88)?01[3-9]\d{8}$"""
        if (Pattern.compile(normalizedPattern).matcher(raw).matches()) return true
        // The seeded demo numbers (0120000xxxx) are accepted only when isDemo is set.
        return isDemo && DEMO_MOBILE.matches(raw)
    }

    val DEMO_MOBILE = Regex("""^(\+?88)?0120000\d{4}$""")

    /** Strip non-digits and a leading 88; returns the 11-digit number starting with 01, or null. */
    fun normalizePhone(input: String): String? {
        val digits = buildString {
            for (c in input) if (c.isDigit()) append(c)
        }
        val normalized = when {
            // Only a 13-digit string starting with 88 loses that prefix. Other lengths give null.
            digits.startsWith("88") && digits.length == 13 -> digits.substring(2)
            digits.length == 11 && digits.startsWith("01") -> digits
            else -> null
        } ?: return null
        // Catches an 88 prefix that is not followed by 01.
        return if (normalized.startsWith("01")) normalized else null
    }

    val BLOOD_GROUPS = listOf("A+", "A-", "B+", "B-", "O+", "O-", "AB+", "AB-")
    val BN_MONTHS = listOf("জানুয়ারি","ফেব্রুয়ারি","মার্চ","এপ্রিল","মে","জুন","জুলাই","আগস্ট","সেপ্টেম্বর","অক্টোবর","নভেম্বর","ডিসেম্বর")
    val EN_MONTHS = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")
    val EN_MONTHS_FULL = listOf("January","February","March","April","May","June","July","August","September","October","November","December")
}
