/*
 * Supplies the texts of the home-visit safety feature as small functions, each returning tr's pick
 * between an English and a Bangla sentence. Names, areas and times passed in are inserted into
 * both versions; a nullable name switches to a generic wording, and Boolean flags choose a Bangla
 * suffix after a time. The object holds no state. Because Kotlin evaluates arguments before the
 * call, both language strings are built on every call. Only outShare reads a SafetyOut, and it
 * formats the return time through HomeWhen.timeAt.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.tr
import com.garreto.blood.core.num

// Text for the home-visit safety feature.  Each string carries a Bangla
// counterpart via tr(en, bn); the names passed in are shown as given.
object SafetyText {
    /**
     * The Bangla word returned here also appears, written out, inside chooseFirst. A change to
     * this label has to be copied there, or that hint will point to a menu entry that no longer
     * exists.
     */
    fun safety() = tr("Safety", "নিরাপত্তা")

    // --- People the doctor looks out for ---
    fun watching() = tr("People you look out for", "যাঁদের খোঁজ রাখছেন")
    fun nobodyOut() = tr("Nobody is out now", "এখন কেউ বাইরে নেই")
    fun notYet() = tr("You look out for nobody yet", "এখনো কারও খোঁজ রাখছেন না")
    /**
     * t is inserted unchanged, so it must already be formatted as a time. The name sits unchanged
     * in both languages.
     */
    fun backByKnows(t: String, name: String) =
        tr("Back by $t · $name knows", "ফেরার কথা $t · $name জানেন")
    fun backByLink(t: String) = tr("Back by $t · link sent", "ফেরার কথা $t · লিংক পাঠিয়েছেন")
    /**
     * A null name falls back to a sentence without a name. In Bangla the possessive র is joined
     * straight onto the name, with no space or hyphen, so a name X becomes Xর.
     */
    fun stop(name: String?) =
        if (name != null) tr("Stop looking out for $name", "${name}র খোঁজ রাখা বন্ধ করুন")
        else tr("Stop looking out", "খোঁজ রাখা বন্ধ করুন")
    fun stopAsk() = tr("Stop looking out?", "খোঁজ রাখা বন্ধ করবেন?")
    /**
     * The name is not nullable here, and it takes the same joined র suffix as in stop.
     */
    fun stopText(name: String) = tr("You get no more news of $name.", "${name}র আর কোনো খবর পাবেন না।")
    fun stopYes() = tr("Stop", "বন্ধ করুন")
    fun keep() = tr("Keep this", "এটাই রাখুন")

    // The doctor's own safety intro
    fun intro() = tr(
        "When you go out on a home visit, let one trusted person know. They see only the first part of your name, the area, when you left and when you will be back. They never see the patient's name, address or phone.",
        "বাসায় সেবায় বের হলে একজন বিশ্বস্ত মানুষকে জানিয়ে রাখুন। তিনি দেখবেন শুধু আপনার নামের প্রথম অংশ, এলাকা, কখন রওনা দিলেন আর কখন ফিরবেন। রোগীর নাম, ঠিকানা বা ফোন কখনো দেখবেন না।")
    fun nobody() = tr("Before you go out you can let one trusted person know.",
        "বের হওয়ার আগে একজন বিশ্বস্ত মানুষকে জানিয়ে রাখতে পারেন।")
    fun beforeGo() = tr("Let them know before you go", "রওনা দেওয়ার আগে জানিয়ে রাখুন")
    fun profile() = tr("Profile", "প্রোফাইল")

    fun areaBox() = tr("Area", "এলাকা")

    // The area / time the doctor chose when they left.
    fun whereGoing() = tr("Where are you going", "কোথায় যাচ্ছেন")
    fun otherArea() = tr("Choose another area", "অন্য এলাকা বেছে নিন")
    fun whenBack() = tr("When will you be back", "কখন ফিরবেন")
    /**
     * The plural flag changes only the Bangla line: true appends য় to t, false appends -এ. For
     * example, t = "5:30" gives "ফিরবেন 5:30য়" or "ফিরবেন 5:30-এ". The English line ignores the
     * flag.
     */
    fun preview(first: String, area: String, t: String, plural: Boolean) =
        tr("$first is on the way · $area · back by $t",
            "$first রওনা দিয়েছেন · $area · ফিরবেন ${t}${if (plural) "য়" else "-এ"}")

    // who gets it
    fun whom() = tr("Whom to tell", "কাকে জানাবেন")
    fun accountTitle() = tr("On their Lifolo account", "তাঁর Lifolo অ্যাকাউন্টে")
    fun accountSub() = tr("You send them an invite link. Once they agree, they get the news in the app each time.",
        "তাঁকে একটা আমন্ত্রণ লিংক পাঠাবেন। তিনি রাজি হলে প্রতিবার অ্যাপে খবর পাবেন।")
    fun linkTitle() = tr("I will send a link each time", "প্রতিবার লিংক পাঠাব")
    fun linkSub() = tr("No account needed. You send the link yourself when you leave.",
        "তাঁর অ্যাকাউন্ট লাগবে না। রওনা দেওয়ার সময় আপনি নিজে লিংকটা পাঠাবেন।")
    fun linkEach() = tr("A link each time", "প্রতিবার লিংক")
    fun linkEachLine() = tr("You send a link when you leave", "রওনা দেওয়ার সময় লিংক পাঠাবেন")
    fun linkSees() = tr("Whoever you send the link to sees it", "যাঁকে লিংক পাঠাবেন তিনি দেখবেন")
    fun linkWillKnow() = tr("you send a link", "লিংক পাঠিয়ে জানাবেন")
    fun linkGone() = tr("This link no longer works", "এই লিংক আর কাজ করে না")
    fun newPerson(name: String) = tr("If you choose someone new, $name gets no more news.",
        "নতুন কাউকে বেছে নিলে $name আর খবর পাবেন না।")
    fun chooseOther() = tr("Choose someone else", "অন্য কাউকে বেছে নিন")
    fun chooseOtherAsk() = tr("Choose someone else?", "অন্য কাউকে বেছে নেবেন?")
    /**
     * The ⚙ › Safety path is hardcoded text. Its Bangla part repeats the label from safety() with
     * -য় added.
     */
    fun chooseFirst() = tr("First choose someone in ⚙ › Safety", "আগে ⚙ › নিরাপত্তা-য় একজনকে বেছে নিন")
    fun invite() = tr("Invite", "আমন্ত্রণ")
    fun sendInvite() = tr("Send an invite link", "আমন্ত্রণ লিংক পাঠান")
    fun invitePending() = tr("Invite sent — not agreed yet", "আমন্ত্রণ পাঠানো হয়েছে — রাজি হননি এখনো")
    fun sendLink() = tr("Send the link", "লিংকটা পাঠান")
    fun share() = tr("Share", "শেয়ার করুন")
    fun copy() = tr("Copy", "কপি করুন")
    fun copied() = tr("Copied", "কপি হয়েছে")
    fun remove() = tr("Remove", "সরান")
    fun removeAsk() = tr("Remove?", "সরাবেন?")
    /**
     * The name is inserted as given. Unlike stopText, there is no possessive suffix in Bangla.
     */
    fun removeText(name: String) = tr("$name gets no more news.", "$name আর কোনো খবর পাবেন না।")

    // The person asked to be the trusted one
    fun joinTitle(name: String) = tr("$name wants you as their trusted person",
        "$name আপনাকে বিশ্বস্ত মানুষ হিসেবে বেছে নিতে চান")
    fun joinText() = tr(
        "When they go out on a home visit you get the news: the first part of the name, the area, when they left and when they will be back. You never see the patient's name, address or phone.",
        "বাসায় সেবায় বের হলে আপনি খবর পাবেন: নামের প্রথম অংশ, এলাকা, কখন রওনা দিলেন আর কখন ফিরবেন। রোগীর নাম, ঠিকানা বা ফোন কখনো দেখবেন না।")
    fun agree() = tr("Agree", "রাজি")

    fun backBy() = tr("Back by", "ফেরার কথা")
    fun backAt(t: String) = tr("Back by: $t", "ফেরার সময়: $t")
    /**
     * The English line adds "s" only when h is above 1. So h = 1 gives "In 1 hour" and h = 2 gives
     * "In 2 hours". The Bangla line passes h through num and has no plural branch.
     */
    fun hoursLater(h: Int) = tr("In $h hour${if (h > 1) "s" else ""}", "${num(h)} ঘণ্টা পর")
    /**
     * These fixed labels write their digits directly in each script instead of going through num.
     * Changing a duration means editing both strings by hand.
     */
    fun hour1() = tr("1 hour", "১ ঘণ্টা")
    fun hour2() = tr("2 hours", "২ ঘণ্টা")
    fun min30() = tr("30 minutes", "৩০ মিনিট")
    fun ownTime() = tr("Set the time", "নিজে সময় দিন")
    fun later() = tr("Later", "সময় বাড়ান")
    /**
     * The 15 minutes lives only in this text; nothing in this object sets or checks that delay. A
     * null name becomes "they" in English and তাঁকে in Bangla. Otherwise the name gets কে through
     * plus, so a name X reads Xকে.
     */
    fun reminder(name: String?) = tr(
        "You are reminded when it is time to be back. If you have not pressed “I am back” 15 minutes later, ${name ?: "they"} are told.",
        "ফেরার সময় হলে আপনাকে মনে করানো হবে। তার ১৫ মিনিট পরও “ফিরেছি” না চাপলে ${name?.plus("কে") ?: "তাঁকে"} জানানো হবে।")

    // going out
    fun leaving() = tr("Leaving now", "রওনা দিচ্ছি")
    fun noPatient() = tr("The patient's name, address or phone are not sent.",
        "রোগীর নাম, ঠিকানা বা ফোন যাবে না।")
    /**
     * A null name picks a wording with no name in either language. A non-null name gets 's in
     * English and a joined র in Bangla.
     */
    fun onlyFirst(name: String?) =
        if (name != null) tr(
            "Here only $name's first name, the area and the times show. Whose home they went to is never shown.",
            "এখানে শুধু ${name}র নামের প্রথম অংশ, এলাকা আর সময় থাকে। তিনি কার বাসায় গেছেন, তা দেখানো হয় না।")
        else tr(
            "Here only the first name, the area and the times show. Whose home someone went to is never shown.",
            "এখানে শুধু নামের প্রথম অংশ, এলাকা আর সময় থাকে। কে কার বাসায় গেছেন, তা দেখানো হয় না।")
    fun youAreTold() = tr(
        "You are told when they press “I am back”, and also when the time passes.",
        "উনি “ফিরেছি” চাপলে খবর পাবেন। সময় পার হয়ে গেলেও জানানো হবে।")

    // states
    fun youAreOut() = tr("You are out", "আপনি বাইরে আছেন")
    fun imBack() = tr("I am back", "ফিরেছি")
    fun backToast() = tr("Back — they are told", "ফিরেছেন — জানানো হয়েছে")
    fun notPressed() = tr("Has not pressed “I am back”", "এখনো “ফিরেছি” চাপেননি")

    fun left() = tr("Left", "রওনা")

    // Trusted people who have agreed
    fun agreedSince(d: String) = tr("Agreed · since $d", "রাজি হয়েছেন · $d থেকে")
    fun getsNews(name: String) = tr("$name gets this news", "$name এই খবর পাবেন")
    fun willKnow(name: String) = tr("$name will know when you left and when you will be back",
        "$name জানবেন কখন রওনা দিলেন আর কখন ফিরবেন")

    fun earlier() = tr("Earlier today", "আজ আগে")
    fun fromVisit() = tr("From this visit", "এই ভিজিট থেকে নেওয়া")
    fun fromToday() = tr("From today's visit", "আজকের ভিজিট থেকে নেওয়া")
    // The Bangla suffix after the time is "য়" or "-এ", chosen by the flags.
    fun leftBack(a: String, plural: Boolean, back: String?, backPlural: Boolean) =
        tr("Left $a · ${if (back != null) "back $back" else "no return news"}",
            "${if (plural) "${a}য়" else "$a-এ"} রওনা · ${if (back != null) "${if (backPlural) "${back}য়" else "$back-এ"} ফিরেছেন" else "ফেরার খবর আসেনি"}")

    fun outNow() = tr("Out now", "বাইরে আছেন")
    /**
     * The area and the return time come straight from the SafetyOut. HomeWhen.timeAt formats
     * backBy once for each language string, so the time is formatted twice per call. In Bangla, -এ
     * is attached to the area with a hyphen.
     */
    fun outShare(o: SafetyOut) = tr("I am out in ${o.area}, back by ${HomeWhen.timeAt(o.backBy)}.",
        "আমি ${o.area}-এ বাইরে আছি, ফেরার কথা ${HomeWhen.timeAt(o.backBy)}।")
}
