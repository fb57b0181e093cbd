/*
 * Gathers the camp screens' labels into one object of small functions, most of which pass a pair
 * of texts to tr, with the English text first. Counts are spliced into both texts, but only the
 * second text runs the Int through num. The English side joins the raw number. Date lines come
 * from Rules.formatDate, and whenLine also reads a Camp's day, start and end. The object declares
 * no fields, so its functions can be called in any order.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.num
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DialogText

/**
 * The words of the camp screens, in English and Bangla.
 */
object CampText {
    /**
     * The second text here is the same escape sequence as in pageTitle, so the two titles differ
     * only in English.
     */
    fun homeTitle() = tr("Blood donation camps", "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa")
    fun note() = tr("Note", "\u09a8\u09cb\u099f")
    fun pageTitle() = tr("Blood donation camp", "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa")
    fun place() = tr("Place", "\u099c\u09be\u09af\u09bc\u0997\u09be")
    fun placeHint() = tr("e.g. College field, main gate", "\u09af\u09c7\u09ae\u09a8: \u0995\u09b2\u09c7\u099c \u09ae\u09be\u09a0, \u09aa\u09cd\u09b0\u09a7\u09be\u09a8 \u09ab\u099f\u0995")
    fun youGo() = tr("You're going", "\u0986\u09aa\u09a8\u09bf \u09af\u09be\u09ac\u09c7\u09a8")
    fun yours() = tr("Your camp", "\u0986\u09aa\u09a8\u09be\u09b0 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa")
    fun newCamp() = tr("New camp", "\u09a8\u09a4\u09c1\u09a8 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa")
    /**
     * This second text is the same sequence cancel returns, though the English words differ.
     */
    fun cancelled() = tr("Cancelled", "\u09ac\u09be\u09a4\u09bf\u09b2")
    fun ends() = tr("Ends", "\u09b6\u09c7\u09b7")
    fun starts() = tr("Starts", "\u09b6\u09c1\u09b0\u09c1")
    fun area() = tr("Area", "\u098f\u09b2\u09be\u0995\u09be")
    fun go() = tr("I'll go", "\u09af\u09be\u09ac")
    fun notGoing() = tr("Not going", "\u09af\u09be\u09ac \u09a8\u09be")
    fun gone() = tr("This camp is no longer on", "\u098f\u0987 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u0986\u09b0 \u09a8\u09c7\u0987")
    /**
     * Has no text of its own and returns whatever DialogText.no gives, so any change there shows
     * up here too.
     */
    fun keep() = DialogText.no()
    fun loginToGo() = tr("Log in to say you'll go", "\u09af\u09be\u09ac\u09c7\u09a8 \u09ac\u09b2\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8")
    /**
     * The English side joins n as it is, so 12 gives "Camp posted · 12 told", while the other side
     * joins num(12). told, goingCount and gave split the number the same way.
     */
    fun posted(n: Int) = tr("Camp posted \u00b7 " + n + " told",
            "\u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u00b7 " + num(n) + " \u099c\u09a8\u0995\u09c7 \u0996\u09ac\u09b0 \u0997\u09c7\u099b\u09c7")
    fun told(n: Int) = tr("Told: " + n + " people", "\u0996\u09ac\u09b0 \u0997\u09c7\u099b\u09c7: " + num(n) + " \u099c\u09a8\u0995\u09c7")
    fun removed() = tr("Removed", "\u09b8\u09b0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
    fun goingCount(n: Int) = tr("Going: " + n, "\u09af\u09be\u09ac \u09ac\u09b2\u09c7\u099b\u09c7\u09a8: " + num(n) + " \u099c\u09a8")
    fun gave(n: Int) = tr("Gave blood: " + n, "\u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8: " + num(n) + " \u099c\u09a8")
    fun notWritten() = tr("Not written yet", "\u0995\u09a4\u099c\u09a8 \u09a6\u09bf\u09b2\u09c7\u09a8 \u09b2\u09c7\u0996\u09be \u09b9\u09af\u09bc\u09a8\u09bf")
    fun howMany() = tr("How many gave blood", "\u0995\u09a4\u099c\u09a8 \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09b2\u09c7\u09a8")
    /**
     * Only the label goes through tr, and the groups are appended untouched in list order. For
     * example, ["A+", "O-"] ends with "A+, O-". An empty list leaves just the label with its
     * trailing space.
     */
    fun most(groups: List<String>) = tr("Most needed: ", "\u09ac\u09c7\u09b6\u09bf \u09a6\u09b0\u0995\u09be\u09b0: ") + groups.joinToString(", ")
    /**
     * Skips tr and builds formatDate(day), then " · ", then num(start), an en dash and num(end). A
     * camp with start 9 and end 14 ends in num(9) + "–" + num(14).
     */
    fun whenLine(c: Camp) = Rules.formatDate(c.day) + " \u00b7 " + num(c.start) + "–" + num(c.end)

    // The members sentence is only added when the poster has members to tell first.
    fun tellLine(members: Boolean) = (if (members) tr("Your members hear first. ",
        "\u09b8\u0982\u0997\u09a0\u09a8\u09c7\u09b0 \u09b8\u09a6\u09b8\u09cd\u09af\u09b0\u09be \u0986\u0997\u09c7 \u0996\u09ac\u09b0 \u09aa\u09be\u09a8\u0964 ") else "") +
            tr("Donors nearby who can give that day and keep camp news on hear once.",
            "\u0995\u09be\u099b\u09c7\u09b0 \u09af\u09c7 \u09a1\u09cb\u09a8\u09be\u09b0\u09b0\u09be \u09b8\u09c7\u09a6\u09bf\u09a8 \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8 \u0986\u09b0 \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa\u09c7\u09b0 \u0996\u09ac\u09b0 \u099a\u09be\u09b2\u09c1 \u09b0\u09c7\u0996\u09c7\u099b\u09c7\u09a8, \u09a4\u09be\u0981\u09b0\u09be \u098f\u0995\u09ac\u09be\u09b0 \u0996\u09ac\u09b0 \u09aa\u09be\u09ac\u09c7\u09a8\u0964")

    fun change() = tr("Change", "\u09ac\u09a6\u09b2\u09be\u09a8")
    /**
     * Its second text matches cancelled, so editing one pair does not change the other.
     */
    fun cancel() = tr("Cancel", "\u09ac\u09be\u09a4\u09bf\u09b2")
    /**
     * Has the same English text as cancelCamp but a different second text, so swapping one for the
     * other changes only the second text shown.
     */
    fun cancelGo() = tr("Cancel camp", "\u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c1\u09a8")
    fun report() = tr("Report", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09c1\u09a8")
    fun reportHint() = tr("Wrong details, the camp didn't happen, something else\u2026", "\u09ad\u09c1\u09b2 \u09a4\u09a5\u09cd\u09af, \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09b9\u09af\u09bc\u09a8\u09bf, \u0985\u09a8\u09cd\u09af \u0995\u09bf\u099b\u09c1\u2026")
    fun reported() = tr("Reported. An admin will review it.", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964")

    fun changeCamp() = tr("Change camp", "\u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09ac\u09a6\u09b2\u09be\u09a8")
    fun cancelCamp() = tr("Cancel camp", "\u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09ac\u09be\u09a4\u09bf\u09b2")
    fun pick() = tr("Pick a camp", "\u098f\u0995\u099f\u09be \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8")
    fun save() = tr("Save", "\u09b8\u09c7\u09ad \u0995\u09b0\u09c1\u09a8")
    fun day() = tr("Day", "\u09a6\u09bf\u09a8")
    fun cancelAsk() = tr("Cancel this camp?", "\u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09ac\u09c7\u09a8?")
    fun cancelBody() = tr("Those who said they're going will be told.", "\u09af\u09be\u0981\u09b0\u09be \"\u09af\u09be\u09ac\" \u09ac\u09b2\u09c7\u099b\u09c7\u09a8 \u09a4\u09be\u0981\u09a6\u09c7\u09b0 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09ac\u09c7\u0964")

    fun groups() = tr("Groups most needed (optional)", "\u0995\u09cb\u09a8 \u0997\u09cd\u09b0\u09c1\u09aa \u09ac\u09c7\u09b6\u09bf \u09a6\u09b0\u0995\u09be\u09b0 (\u09a8\u09be \u09a6\u09bf\u09b2\u09c7\u0993 \u099a\u09b2\u09c7)")
    fun post() = tr("Post camp", "\u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09a6\u09bf\u09a8")
    fun emptyAhead() = tr("No coming camps.", "\u09b8\u09be\u09ae\u09a8\u09c7 \u0995\u09cb\u09a8\u09cb \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09a8\u09c7\u0987\u0964")
    fun emptyDone() = tr("No camps done yet.", "\u098f\u0996\u09a8\u09cb \u0995\u09cb\u09a8\u09cb \u0995\u09cd\u09af\u09be\u09ae\u09cd\u09aa \u09b6\u09c7\u09b7 \u09b9\u09af\u09bc\u09a8\u09bf\u0964")
    /**
     * Passes the day straight to Rules.formatDate, the same call whenLine opens with, so both
     * lines show a day alike.
     */
    fun dayLine(day: Long) = Rules.formatDate(day)
    fun noPlace() = tr("Write where the camp is", "ক্যাম্প কোথায় লিখুন")
    fun retry() = tr("Try again", "আবার চেষ্টা করুন")
    fun close() = tr("Close", "বন্ধ করুন")
}
