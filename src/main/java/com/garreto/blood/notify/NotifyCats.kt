package com.garreto.blood.notify

import com.garreto.blood.core.tr

/**
 * Notification categories. The server routes each push with a `cat`; the client owns one
 * Android channel per category, so a user can silence them from Settings without
 * losing anything else.
 *
 * An unknown `cat` falls back to the push `type`, and an unknown `type` to `account`,
 * which is always deliverable.
 */
object NotifyCats {
    /**
     * These values double as wire values and, through channelId, as Android channel ids, so
     * renaming one gives a different channel and stops matching the server's `cat`.
     */
    const val BLOOD_NEARBY = "blood_nearby"
    const val BLOOD_EMERGENCY = "blood_emergency"
    const val BLOOD_CAMP = "blood_camp"
    const val MY_REQUEST = "my_request"
    const val APPOINTMENTS = "appointments"
    const val RX = "rx"
    const val MONEY = "money"
    const val AMBULANCE = "ambulance"
    const val COMMUNITY = "community"
    const val BUSINESS = "business"

    /** In-app audio and video calls. */
    const val CALLS = "calls"

    /** New in-app messages. */
    const val MESSAGES = "messages"

    /** Always delivered: login, caregivers, corrections, support replies. */
    const val ACCOUNT = "account"

    /** The channel id used before per-category channels. */
    const val OLD_CHANNEL_ID = "blood_requests"

    /** The user-togglable categories — every category except `account`. */
    val SETTABLE = listOf(BLOOD_NEARBY, BLOOD_EMERGENCY, BLOOD_CAMP, MY_REQUEST,
        APPOINTMENTS, RX, MONEY, AMBULANCE, COMMUNITY, BUSINESS, CALLS, MESSAGES)

    /**
     * `account` is appended so catOf accepts it as a `cat` while it stays out of the settings
     * list.
     */
    val ALL = SETTABLE + ACCOUNT

    /** Categories whose switch-off asks for confirmation. */
    val CONFIRM_OFF = setOf(BLOOD_EMERGENCY, AMBULANCE)

    /** Time-critical categories that ring rather than just banner. */
    val HIGH = setOf(BLOOD_EMERGENCY, AMBULANCE, APPOINTMENTS, BLOOD_NEARBY,
        MY_REQUEST, CALLS, MESSAGES)

    /**
     * For example `rx` becomes `cat_rx`; the prefix keeps these ids apart from OLD_CHANNEL_ID.
     */
    fun channelId(cat: String) = "cat_$cat"

    /**
     * The category a push is filed under — its own `cat` if that is one we know,
     * otherwise the one its `type` belongs to.
     */
    fun catOf(data: Map<String, String>): String {
        // Surrounding whitespace is dropped, so " rx " still matches, and a blank `cat` falls
        // through to the type.
        val cat = data["cat"]?.trim()
        // An unknown `cat` is ignored rather than used, so the push still lands in a known
        // category.
        if (!cat.isNullOrEmpty() && cat in ALL) return cat
        // `sub` only changes the result for type `services`.
        return fromType(data["type"], data["sub"])
    }

    /** Blood push types whose headline stays visible on the lock screen. */
    private val BLOOD_TYPES = setOf("request", "response", "request_removed", "eligible", "emergency")

    /** Whether a push's headline is hidden on the lock screen. */
    fun hiddenOnLockScreen(type: String?, cat: String): Boolean = when {
        // Checked first, so a `care` push is hidden whatever its category.
        type == "care" -> true
        // Blood types stay visible whatever category they were filed under; any other type shows
        // only under the five categories below.
        type in BLOOD_TYPES -> false
        else -> cat != BLOOD_NEARBY && cat != BLOOD_EMERGENCY && cat != BLOOD_CAMP
            && cat != AMBULANCE && cat != CALLS
    }

    /** The category for a push `type`; a missing or unknown type falls back to `account`. */
    fun fromType(type: String?, sub: String? = null): String = when (type) {
        "request" -> BLOOD_NEARBY
        "emergency" -> BLOOD_EMERGENCY
        "camp" -> BLOOD_CAMP
        "response", "request_removed" -> MY_REQUEST
        "eligible" -> BLOOD_NEARBY
        "appointment", "homevisit", "homecare", "pro_package",
        "appt_call_ready", "appt_proposal", "home_booking" -> APPOINTMENTS
        "rx", "rx_photo", "med_find_mine" -> RX
        "invoice_new", "invoice_voided", "invoice_returned" -> MONEY
        "pharmacy_order", "pharmacy_mine" -> BUSINESS
        "desk_pending", "desk_quiet", "desk_missing_ops", "desk_review" -> BUSINESS
        "lab_visit", "appt_absence_reported", "staff_answer" -> BUSINESS
        "rx_lab", "rx_pharmacy", "rx_review", "med_find" -> BUSINESS
        "pharmacy_stock", "lab_stock" -> BUSINESS
        "call_incoming", "call_state", "call_missed", "call_cancelled" -> CALLS
        "chat_message", "chat_read" -> MESSAGES
        "invoice_paid", "invoice_void", "invoice_return",
        "invoice_day_end", "invoice_summary" -> BUSINESS
        "answer" -> COMMUNITY
        "amb_call", "amb_sched", "amb_req_mine" -> AMBULANCE
        "services" -> if (sub == "amb_req") AMBULANCE else BUSINESS
        "pay_requested", "pay_confirmed", "pay_rejected", "pay_cancelled",
        "pay_refunded", "pay_refund_owed", "pay_owner_gone"
            -> MONEY
        "pay_reminder", "pay_methods_changed", "pay_claimed", "pay_refund_missing",
        "pay_gw_trx_reused", "pay_gw_refund_twice" -> BUSINESS
        "badge" -> BUSINESS
        else -> ACCOUNT
    }

    /**
     * Anything unmatched, `account` or an unknown id, gets the account label, so an unknown id
     * reads as "always on".
     */
    fun label(cat: String) = when (cat) {
        BLOOD_NEARBY -> tr("When someone nearby needs blood", "আশেপাশে রক্ত লাগলে")
        BLOOD_EMERGENCY -> tr("Emergency blood calls", "জরুরি রক্তের আহ্বান")
        BLOOD_CAMP -> tr("Blood donation camps", "রক্তদান ক্যাম্প")
        MY_REQUEST -> tr("My blood requests", "আমার রক্তের রিকোয়েস্ট")
        APPOINTMENTS -> tr("Appointments and queue", "অ্যাপয়েন্টমেন্ট আর সিরিয়াল")
        RX -> tr("Prescriptions, medicines and lab", "প্রেসক্রিপশন, ওষুধ আর ল্যাব")
        MONEY -> tr("Receipts and payments", "রসিদ আর পেমেন্ট")
        AMBULANCE -> tr("Ambulance", "অ্যাম্বুলেন্স")
        COMMUNITY -> tr("Questions and tips", "প্রশ্নোত্তর আর টিপস")
        BUSINESS -> tr("My business", "আমার ব্যবসা")
        CALLS -> tr("App calls", "অ্যাপে কল")
        MESSAGES -> tr("Messages", "মেসেজ")
        else -> tr("Account and security (always on)", "অ্যাকাউন্ট আর নিরাপত্তা (সবসময় চালু)")
    }

    /**
     * Same fallback as label: unmatched ids get the account text.
     */
    fun description(cat: String) = when (cat) {
        BLOOD_NEARBY -> tr("Requests near you that match your blood group", "কাছের রিকোয়েস্ট, যাদের আপনি রক্ত দিতে পারেন")
        BLOOD_EMERGENCY -> tr("Urgent calls for blood in your area", "এলাকায় জরুরি রক্তের ডাক")
        BLOOD_CAMP -> tr("Camps near you, and changes to a camp you're going to", "কাছের রক্তদান ক্যাম্প, আর যে ক্যাম্পে যাবেন তার বদল")
        MY_REQUEST -> tr("When donors respond to your request", "আপনার রিকোয়েস্টে কেউ রাজি হলে বা সরে গেলে")
        APPOINTMENTS -> tr("Bookings, reminders and your turn in the queue", "বুকিং, রিমাইন্ডার আর সিরিয়াল এগোলে")
        RX -> tr("New prescriptions, medicine orders and lab reports", "নতুন প্রেসক্রিপশন, ওষুধের অর্ডার আর ল্যাব রিপোর্ট")
        MONEY -> tr("Your receipts, payment requests and refunds", "আপনার রসিদ, টাকা চাওয়া আর ফেরতের খবর")
        AMBULANCE -> tr("Updates on the ambulance you called, and new calls for your ambulance", "আপনার ডাকা অ্যাম্বুলেন্সের খবর, আর আপনার গাড়ির নতুন ডাক")
        COMMUNITY -> tr("Answers to your questions and health tips", "আপনার প্রশ্নের উত্তর আর স্বাস্থ্য টিপস")
        BUSINESS -> tr("Orders, bookings and approvals for your business or chamber", "আপনার ব্যবসা বা চেম্বারের অর্ডার, বুকিং আর অনুমোদন")
        CALLS -> tr("Audio and video calls in the app. Off: people call your phone instead.", "অ্যাপের ভেতরে অডিও আর ভিডিও কল। বন্ধ থাকলে সবাই ফোনে কল করবেন।")
        MESSAGES -> tr("New messages in the app. Off: messages still arrive, just without a notification.", "অ্যাপে নতুন মেসেজ। বন্ধ থাকলেও মেসেজ আসবে, শুধু নোটিফিকেশন দেখাবে না।")
        else -> tr("Login, caregivers, corrections and support replies. These can't be turned off.", "লগইন, কেয়ারগিভার, তথ্য সংশোধন আর সাপোর্টের উত্তর — এগুলো বন্ধ করা যায় না।")
    }
}
