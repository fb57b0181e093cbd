/*
 * Builds the texts shown on the staff and driver screens. Each function passes an English wording
 * and its Bengali counterpart side by side to tr. On the Bengali side, numbers go through num,
 * while the English side interpolates them as they are. Most functions take a business kind, and
 * driver() switches the ambulance kind to driver wording instead of staff wording. canLine
 * assembles the ability sentence from the fixed abilities of always/alwaysOf plus the granted
 * ticks named by tick. Role keys get a lowercase name from role, a capitalized label from setName
 * and a one-line summary from setSub.
 */
package com.garreto.blood.work

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

// The words the staff screens show, collected in one place so every line sits beside its translation.
object StaffWords {

    /**
     * Compares kind directly instead of calling driver(), with the same outcome. Only "ambulance"
     * gets the drivers title, and any other kind, including empty or unknown, falls back to the
     * plain staff title.
     */
    fun title(kind: String) = if (kind == "ambulance") {
        tr("Drivers", "চালক")
    } else {
        title()
    }

    fun title(): String {
        return tr("Staff", "কর্মী")
    }

    /**
     * Lowercase role names for use inside sentences, as inviteLine does. The keys are the same
     * ones setName labels. An unknown key is returned unchanged, so the raw key shows instead of a
     * blank.
     */
    fun role(key: String): String {
        return when (key) {
            "manager" -> tr("manager", "ব্যবস্থাপক")
            "counter" -> tr("counter staff", "কাউন্টার কর্মী")
            "lab" -> tr("lab staff", "ল্যাব কর্মী")
            "stock" -> tr("blood bank staff", "ব্লাড ব্যাংক কর্মী")
            "collector" -> tr("sample collector", "নমুনা সংগ্রাহক")
            "driver" -> tr("driver", "চালক")
            else -> key
        }
    }

    /**
     * Drivers see only the role label, while other kinds get the staff title in front. For
     * example, kind "lab" with set "counter" gives "Staff · Counter" in English, and kind
     * "ambulance" with set "driver" gives just "Driver".
     */
    fun tag(kind: String, set: String): String {
        return if (driver(kind)) {
            setName(kind, set)
        } else {
            "${title()} · ${setName(kind, set)}"
        }
    }

    fun saved(): String {
        return tr("Saved", "সেভ হয়েছে")
    }

    /**
     * The default empty kind is not "ambulance", so calls without a kind get staff wording. The
     * same holds for every other function here with a kind defaulting to "".
     */
    fun none(kind: String = ""): String {
        return tr(
            if (driver(kind)) "No driver yet" else "No staff yet",
            if (driver(kind)) "এখনো কোনো চালক নেই" else "এখনো কোনো কর্মী নেই",
        )
    }

    /**
     * cap is only inserted, never checked. For example, cap 5 with kind "ambulance" gives "Up to 5
     * drivers", and any other kind gives "Up to 5 staff members".
     */
    fun full(cap: Int, kind: String = ""): String {
        return if (driver(kind)) {
            tr("Up to $cap drivers", "সর্বোচ্চ ${num(cap)} জন চালক")
        } else {
            tr("Up to $cap staff members", "সর্বোচ্চ ${num(cap)} জন কর্মী")
        }
    }

    /**
     * The two languages order the numbers differently. English puts count before cap, so count 3
     * and cap 10 read "$biz · 3 of 10", while the Bengali wording names cap first and count
     * second.
     */
    fun head(biz: String, count: Int, cap: Int): String {
        return tr(
            "$biz · $count of $cap",
            "$biz · ${num(cap)} জনের ${num(count)} জন",
        )
    }

    fun newOne(kind: String = ""): String {
        return tr(
            if (driver(kind)) "New driver" else "New staff",
            if (driver(kind)) "নতুন চালক" else "নতুন কর্মী",
        )
    }

    fun more(): String {
        return tr("More (change ticks)", "আরও (টিক বদলান)")
    }

    fun add(kind: String = ""): String {
        return tr(
            if (driver(kind)) "Add driver" else "Add staff",
            if (driver(kind)) "চালক যোগ করুন" else "কর্মী যোগ করুন",
        )
    }

    fun email(): String {
        return tr("Email", "ইমেইল")
    }

    fun emailHint(): String {
        return tr(
            "The email they log in to Lifolo with",
            "যে ইমেইলে তিনি Lifolo-তে লগইন করেন",
        )
    }

    fun badEmail(): String {
        return tr("Write a correct email", "সঠিক ইমেইল লিখুন")
    }

    fun asWhat(): String {
        return tr("Works as", "কী হিসেবে কাজ করবেন")
    }

    fun send(): String {
        return tr("Send invitation", "আমন্ত্রণ পাঠান")
    }

    /**
     * Drivers return early with their own description, so the staff description below is reached
     * only for non-ambulance kinds.
     */
    fun intro(kind: String = ""): String {
        if (driver(kind)) {
            return tr(
                "A driver logs in to their own Lifolo account, gets this car's calls, says \"Coming\" and sets \"I'm free / Not free\". The calls come to you too. Removing stops it at once.",
                "চালক নিজের Lifolo অ্যাকাউন্টে লগইন করে এই গাড়ির ডাক পান, \"আসছি\" বলেন আর \"খালি আছি / খালি নেই\" দেন। ডাক আপনার কাছেও আসে। সরালে সাথে সাথে বন্ধ।",
            )
        }
        return tr(
            "Each staff member works on their own Lifolo account and sees only the part you allow. Every receipt, void and return carries their name.",
            "প্রতিটি কর্মী নিজের Lifolo অ্যাকাউন্টে কাজ করেন, শুধু আপনার দেওয়া অংশটুকু দেখেন। প্রতিটি রসিদ, বাতিল আর ফেরতে তাঁর নাম ওঠে।",
        )
    }

    fun alwaysTitle(): String {
        return tr("Every staff member can always", "সব কর্মী সবসময় পারেন")
    }

    /**
     * A lab sample collector has no fixed abilities, so the list is empty. That matches setSub,
     * which limits collectors to their own home samples. Any other set, including the default
     * empty one, gets the kind's full fixed list from alwaysOf.
     */
    fun always(kind: String, set: String = ""): List<String> {
        if (kind == "lab" && set == "collector") {
            return emptyList()
        }
        return alwaysOf(kind)
    }

    /**
     * Only four kinds have fixed abilities, and any other kind yields an empty list. The blood
     * bank entry reuses the setSub summary for the "stock" key, so both screens show the same
     * sentence.
     */
    private fun alwaysOf(kind: String): List<String> {
        return when (kind) {
            "pharmacy" -> listOf(
                tr("Sell at the counter, open a prescription by code, give receipts and take money", "কাউন্টারে বিক্রি, কোড দিয়ে প্রেসক্রিপশন খোলা, রসিদ দেওয়া ও টাকা নেওয়া"),
                tr("See stock and what is short (without buying prices), answer patients' requests", "স্টক আর ঘাটতি দেখা (কেনা দাম ছাড়া), রোগীর রিকোয়েস্টের উত্তর"),
                tr("Void a receipt they gave within 2 hours", "নিজের দেওয়া রসিদ ২ ঘণ্টার মধ্যে বাতিল"),
                tr("Give a discount up to the % the owner sets", "মালিক যত % ঠিক করে দেন, তত পর্যন্ত ছাড়"),
            )
            "lab" -> listOf(
                tr("Make bills, give receipts and take money, open a prescription by code", "বিল করা, রসিদ দেওয়া ও টাকা নেওয়া, কোড দিয়ে প্রেসক্রিপশন খোলা"),
                tr("Void their own bill within 2 hours, discount up to the owner's limit", "নিজের বিল ২ ঘণ্টার মধ্যে বাতিল, মালিকের ঠিক করা সীমা পর্যন্ত ছাড়"),
            )
            "bloodbank" -> listOf(setSub(kind, "stock"))
            "ambulance" -> listOf(
                tr("Get this car's calls and say \"Coming\" or \"Can't\"", "এই গাড়ির ডাক পাওয়া, \"আসছি\" বা \"পারব না\" বলা"),
                tr("Run the trip and give the trip receipt", "ট্রিপ চালানো আর ট্রিপের রসিদ দেওয়া"),
                tr("Set \"I'm free / Not free\"", "\"খালি আছি / খালি নেই\" দেওয়া"),
            )
            else -> emptyList()
        }
    }

    // Ambulance businesses have drivers instead of staff.
    private fun driver(kind: String): Boolean {
        // The match is exact and case-sensitive. Every driver/staff wording switch in this object
        // depends on this single comparison.
        return kind == "ambulance"
    }

    /**
     * Builds one sentence: the fixed abilities first, then the granted ticks, then an optional "No
     * accounts." note.
     */
    fun canLine(kind: String, perms: Collection<String>, set: String = ""): String {
        // If the catalogue has nothing for this kind, the null result falls back to no ticks, so
        // only the fixed abilities remain.
        val ticks = StaffPerms.catalogue(kind)?.ticks ?: emptyList()
        // Walks the catalogue rather than perms. The output keeps the catalogue's order,
        // permissions the catalogue lacks are dropped, and duplicates in perms add nothing.
        val granted = ticks.filter { it in perms }
        // Fixed abilities come before the granted ones. Each granted code is named through tick
        // with the same kind, so lab-specific wordings apply.
        val list = always(kind, set) + granted.map { tick(kind, it) }
        val text = list.joinToString(", ")
        // The note is added for every kind except bloodbank and ambulance whenever "accounts" is
        // missing from perms. That includes unknown kinds whose catalogue is empty.
        val noAccounts = if (kind != "bloodbank" && kind != "ambulance" && "accounts" !in perms) {
            " " + tr("No accounts.", "হিসাব দেখবেন না।")
        } else {
            ""
        }
        // Suppose kind is "pharmacy", perms is {"pay"} and the catalogue lists "pay". The English
        // result is "You can: " followed by the four pharmacy abilities and "Match payments",
        // joined by commas, then "." and " No accounts.".
        return tr("You can: ", "যা পারবেন: ") + text + tr(".", "।") + noAccounts
    }

    /**
     * Four codes are worded differently for lab than for other kinds: "count", "prices",
     * "accounts" and "void_any". An unknown code comes back as itself, so it still shows in
     * canLine.
     */
    fun tick(kind: String, code: String): String {
        return when (code) {
            "pay" -> tr("Match payments", "পেমেন্ট মেলানো")
            "returns" -> tr("Take returns", "ফেরত নেওয়া")
            "count" -> if (kind == "lab") {
                tr("Write stock use, counts and write-offs", "স্টকের ব্যবহার, গোনা ও নষ্ট লেখা")
            } else {
                tr("Count stock and write off damage", "স্টক গোনা ও নষ্ট লেখা")
            }
            "prices" -> if (kind == "lab") {
                tr("Change test prices", "পরীক্ষার দাম বদল")
            } else {
                tr("Change product prices", "পণ্যের দাম বদল")
            }
            "accounts" -> if (kind == "lab") {
                tr("See accounts and totals", "হিসাব ও মোট টাকা দেখা")
            } else {
                tr("See accounts and buying prices", "হিসাব ও কেনা দাম দেখা")
            }
            "report" -> tr("Write and send reports", "রিপোর্ট লেখা ও পাঠানো")
            "void_any" -> if (kind == "lab") {
                tr("Void any bill", "যেকোনো বিল বাতিল")
            } else {
                tr("Void any receipt", "যেকোনো রসিদ বাতিল")
            }
            "home_visit" -> tr("Collect home samples", "বাসা থেকে নমুনা আনা")
            "orders" -> tr("Run online orders", "অনলাইন অর্ডার চালানো")
            "requests" -> tr("Take requests and samples", "অনুরোধ নেওয়া ও নমুনা নেওয়া")
            "purchase" -> tr("Buying and suppliers", "মাল কেনা ও সাপ্লায়ার")
            "report_fix" -> tr("Correct and take back reports", "রিপোর্ট সংশোধন ও তুলে নেওয়া")
            else -> code
        }
    }

    /**
     * Capitalized labels for the same keys role uses. The label depends only on key, and an
     * unknown key is returned unchanged.
     */
    fun setName(kind: String, key: String): String {
        return when (key) {
            "counter" -> tr("Counter", "কাউন্টার")
            "manager" -> tr("Manager", "ব্যবস্থাপক")
            "lab" -> tr("Lab staff", "ল্যাব কর্মী")
            "stock" -> tr("Blood bank staff", "ব্লাড ব্যাংক কর্মী")
            "collector" -> tr("Sample collector", "নমুনা সংগ্রাহক")
            "driver" -> tr("Driver", "চালক")
            else -> key
        }
    }

    /**
     * Conditions are tried top to bottom. The kind-specific pairs come first, so the key-only
     * "stock" and "driver" summaries apply to any kind. A pair with no match, such as kind
     * "pharmacy" with key "lab", returns an empty string.
     */
    fun setSub(kind: String, key: String): String {
        return when {
            kind == "pharmacy" && key == "counter" -> tr("Sales, receipts, online orders. No accounts.", "বিক্রি, রসিদ, অনলাইন অর্ডার। হিসাব নয়।")
            kind == "pharmacy" && key == "manager" -> tr("All daily work, with accounts and buying prices", "দৈনিক সব কাজ, হিসাব ও কেনা দামসহ")
            kind == "lab" && key == "counter" -> tr("Bills, receipts, requests and samples. No report results.", "বিল, রসিদ, অনুরোধ ও নমুনা। রিপোর্টের ফল নয়।")
            kind == "lab" && key == "lab" -> tr("Counter work, plus writing and sending reports.", "কাউন্টারের কাজ, সাথে রিপোর্ট লেখা ও পাঠানো।")
            kind == "lab" && key == "manager" -> tr("All daily work, with accounts", "দৈনিক সব কাজ, হিসাবসহ")
            kind == "lab" && key == "collector" -> tr("Only the home samples given to them, until the sample is taken.", "শুধু নিজের ভাগের বাসা থেকে নমুনা, নমুনা নেওয়া পর্যন্ত।")
            key == "stock" -> tr("Only changes the blood stock", "শুধু রক্তের স্টক বদলান")
            key == "driver" -> tr("Gets this car's calls, says \"Coming\", sets \"I'm free / Not free\"", "এই গাড়ির ডাক পান, \"আসছি\" বলেন, \"খালি আছি / খালি নেই\" দেন")
            else -> ""
        }
    }

    /**
     * pct is a String inserted as given, without num, so both languages show the same characters.
     * For example, "10" gives "Can give up to 10% off".
     */
    fun canGiveOff(pct: String): String {
        return tr("Can give up to $pct% off", "$pct% পর্যন্ত ছাড় দিতে পারেন")
    }

    fun maxDiscount(): String {
        return tr("Highest discount", "সর্বোচ্চ ছাড়")
    }

    /**
     * The 0 to 100 range stated here matches the error text in badPct.
     */
    fun maxDiscountHint(): String {
        return tr(
            "0 to 100 %. A sale below the list price counts too.",
            "০ থেকে ১০০ %। তালিকার চেয়ে কম দামে বিক্রিও এর মধ্যে গোনা হয়।",
        )
    }

    fun badPct(): String {
        return tr("Give a number from 0 to 100", "০ থেকে ১০০-এর মধ্যে একটা সংখ্যা দিন")
    }

    fun save(): String {
        return tr("Save", "সেভ করুন")
    }

    fun cancel(): String {
        return tr("Cancel", "বাতিল")
    }

    fun change(): String {
        return tr("Change ticks", "টিক বদলান")
    }

    fun changedSet(): String {
        return tr("ticks changed", "টিক বদলানো")
    }

    fun editTitle(who: String): String {
        return tr("$who · change ticks", "$who · টিক বদলান")
    }

    fun receiptNo(no: String): String {
        return tr("receipt $no", "রসিদ $no")
    }

    fun workingAs(): String {
        return tr("Working as staff", "কর্মী হিসেবে কাজ")
    }

    fun lastAt(ago: String): String {
        return tr("Last work $ago", "শেষ কাজ $ago")
    }

    fun leaveAsk(biz: String): String {
        return tr("Leave your work at $biz?", "$biz-এর কাজ ছেড়ে দেবেন?")
    }

    fun leaveBody(): String {
        return tr("You can't work there any more, at once. The owner is told.", "সাথে সাথে সেখানে আর কাজ করতে পারবেন না। মালিক জানবেন।")
    }

    fun bizClosed(): String {
        return tr(
            "This business is closed now, so there is no work here for now.",
            "ব্যবসাটা এখন বন্ধ, তাই এখন এখানে কাজ করা যাবে না।",
        )
    }

    fun inviteTitle(): String {
        return tr("Work invitations", "কাজের আমন্ত্রণ")
    }

    /**
     * The role is named through role, in lowercase. For example, set "collector" gives "$biz wants
     * to add you as sample collector.", and an unknown set shows its raw key.
     */
    fun inviteLine(biz: String, set: String): String {
        return tr(
            "$biz wants to add you as ${role(set)}.",
            "$biz আপনাকে ${role(set)} হিসেবে যোগ করতে চায়।",
        )
    }

    fun accept(): String {
        return tr("Accept", "রাজি")
    }

    fun decline(): String {
        return tr("Decline", "না")
    }

    /**
     * Each language picks its driver or staff sentence separately, and both choices follow the
     * same driver(kind) test.
     */
    fun startsWhen(kind: String = ""): String {
        return tr(
            if (driver(kind)) {
                "Work starts only after the driver says yes in their own Lifolo account."
            } else {
                "Work starts only after the staff member says yes in their own Lifolo account."
            },
            if (driver(kind)) {
                "চালক নিজের Lifolo অ্যাকাউন্টে রাজি হলে তবেই কাজ শুরু।"
            } else {
                "কর্মী নিজের Lifolo অ্যাকাউন্টে রাজি হলে তবেই কাজ শুরু।"
            },
        )
    }

    fun invited(): String {
        return tr("Invitation sent", "আমন্ত্রণ পাঠানো হয়েছে")
    }

    /**
     * days is inserted as it is. For example, 3 gives "Waiting for their yes · 3 days left", and
     * the Bengali side passes 3 through num.
     */
    fun waiting(days: Int): String {
        return tr(
            "Waiting for their yes · $days days left",
            "রাজির অপেক্ষা · আর ${num(days)} দিন",
        )
    }

    /**
     * The driver wording speaks of driving $biz, and every other kind says the user works at $biz.
     */
    fun accepted(biz: String, kind: String = ""): String {
        return if (driver(kind)) {
            tr("You now drive $biz", "আপনি এখন $biz-এর চালক")
        } else {
            tr("You now work at $biz", "আপনি এখন $biz-এর কর্মী")
        }
    }

    /**
     * The driver wording refers to "this car", and the staff wording refers to the workplace.
     */
    fun gone(kind: String = ""): String {
        return tr(
            if (driver(kind)) {
                "You no longer drive this car"
            } else {
                "You no longer work there"
            },
            if (driver(kind)) {
                "আপনি আর এই গাড়ির চালক নন"
            } else {
                "আপনি আর সেখানে কর্মী নন"
            },
        )
    }

    fun leave(): String {
        return tr("Leave this work", "কাজ ছেড়ে দিন")
    }

    /**
     * Takes no kind and speaks of cars, so its text fits only ambulance screens, as do moveTitle,
     * moveText and moved.
     */
    fun move(): String {
        return tr("Move to another car", "অন্য গাড়িতে নিন")
    }

    fun moveTitle(who: String): String {
        return tr("Move $who to which car?", "$who-কে কোন গাড়িতে নেবেন?")
    }

    fun moveText(): String {
        return tr(
            "They stop driving this car at once and get the other car's calls.",
            "এই গাড়ির কাজ সাথে সাথে বন্ধ হবে, অন্য গাড়ির ডাক পাবেন।",
        )
    }

    fun moved(): String {
        return tr("Moved to the other car", "অন্য গাড়িতে নেওয়া হয়েছে")
    }

    fun remove(): String {
        return tr("Remove", "সরান")
    }

    /**
     * who is inserted in both languages. The sentence says the removal applies everywhere at once.
     */
    fun removeAsk(who: String): String {
        return tr(
            "Remove $who? Their work stops everywhere at once.",
            "$who-কে সরাবেন? সাথে সাথে সব জায়গায় তাঁর কাজ বন্ধ হবে।",
        )
    }

    fun removed(): String {
        return tr("Removed", "সরানো হয়েছে")
    }

    fun yes(): String {
        return tr("Yes", "হ্যাঁ")
    }

    fun inviteEnded(): String {
        return tr("Invitation taken back", "আমন্ত্রণ তুলে নেওয়া হয়েছে")
    }

    fun sure(): String {
        return tr("Are you sure?", "নিশ্চিত?")
    }

    fun left(): String {
        return tr("You left", "কাজ ছেড়ে দিয়েছেন")
    }

    /**
     * Only the title changes between drivers and staff, and the log itself is not involved here.
     */
    fun logAll(kind: String = ""): String {
        return tr(
            if (driver(kind)) "Work log of all drivers" else "Work log of all staff",
            if (driver(kind)) "সব চালকের কাজের খাতা" else "সব কর্মীর কাজের খাতা",
        )
    }

    fun logOf(name: String): String {
        return tr("$name's work log", "$name-এর কাজের খাতা")
    }

    fun logShow(name: String): String {
        return tr("Work log: $name", "কাজের খাতা: $name")
    }

    fun logEmpty(): String {
        return tr("Nothing done yet", "এখনো কোনো কাজ নেই")
    }

    fun logMore(): String {
        return tr("Show more", "আরও দেখুন")
    }

    /**
     * Drivers get only the one-year retention sentence. Other kinds also get the sentence saying
     * push messages go only for voids and returns.
     */
    fun logNote(kind: String = ""): String {
        if (driver(kind)) {
            return tr("The log is kept for 1 year.", "খাতা ১ বছর থাকে।")
        }
        return tr(
            "The log is kept for 1 year. Push messages go only for voids and returns.",
            "খাতা ১ বছর থাকে। পুশ যায় শুধু বাতিল আর ফেরতে।",
        )
    }

    /**
     * count is shown as given. For example, 4 gives "4 sales today", and Bengali passes 4 through
     * num. todayBills, todayVoids and todayReturns follow the same pattern.
     */
    fun todaySales(count: Int): String {
        return tr("$count sales today", "আজ ${num(count)}টা বিক্রি")
    }

    fun todayBills(count: Int): String {
        return tr("$count bills today", "আজ ${num(count)}টা বিল")
    }

    fun todayVoids(count: Int): String {
        return tr("$count voided", "${num(count)}টা বাতিল")
    }

    fun todayReturns(count: Int): String {
        return tr("$count returned", "${num(count)}টা ফেরত")
    }

    fun voidedBy(name: String): String {
        return tr("Voided by: $name", "বাতিল করেছেন: $name")
    }

    fun returnBy(name: String): String {
        return tr("Taken back by: $name", "ফেরত নিয়েছেন: $name")
    }

    /**
     * Both name and at are inserted as given strings, in the same order in both languages.
     */
    fun stockBy(name: String, at: String): String {
        return tr("Stock given by: $name, $at", "স্টক দিয়েছেন: $name, $at")
    }

    /**
     * who is inserted as given, in both the English and the Bengali sentence.
     */
    fun withdrawTitle(who: String): String {
        return tr("Take back the invitation to $who?", "$who-এর আমন্ত্রণ তুলে নেবেন?")
    }
}
