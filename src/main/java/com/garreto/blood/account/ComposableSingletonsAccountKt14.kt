/*
 * Builds the explanation of what pausing an account changes: a section title, then a bulleted list
 * of seven statements, each passed to tr as an English and a Bengali string. The ColumnScope
 * receiver means it can only be called inside a Column-style layout, so the title and the bullets
 * stack vertically.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
private fun ColumnScope.PauseWhatIsStoppedContent() {
    SectionTitle(tr("While it is paused", "বন্ধ থাকলে"))
    // Bullets receives the statements in display order, plus the fixed string "pause_what".
    // Reordering the tr entries reorders the bullets, and every entry must keep both an English
    // and a Bengali string.
    Bullets(
        listOf(
            tr(
                "Nobody sees your profile, and you are not picked as a donor.",
                "আপনার প্রোফাইল কেউ দেখবে না, রক্তদাতার তালিকাতেও থাকবেন না।"
            ),
            tr(
                "Your shop, lab, ambulance, blood bank, chamber and home care listings are hidden (no new appointments). Appointments already booked stay.",
                "আপনার দোকান, ল্যাব, অ্যাম্বুলেন্স, ব্লাড ব্যাংক, চেম্বার আর বাসায় সেবার তালিকা লুকানো থাকবে (নতুন অ্যাপয়েন্টমেন্ট নয়)। আগে নেওয়া অ্যাপয়েন্টমেন্ট থাকবে।"
            ),
            tr(
                "Your questions, answers and tips stay, shown as \"Deactivated user\".",
                "আপনার প্রশ্ন, উত্তর আর টিপস থাকবে, নামের জায়গায় দেখাবে \"নিষ্ক্রিয় ব্যবহারকারী\"।"
            ),
            tr(
                "No notifications reach your phone except account notices. Caregiver links are paused.",
                "অ্যাকাউন্টের খবর ছাড়া কোনো নোটিফিকেশন আসবে না। কেয়ারগিভার সংযোগ থেমে থাকবে।"
            ),
            tr(
                "Nothing is deleted — all your data stays as it is.",
                "কিছুই মুছবে না — সব তথ্য যেমন আছে তেমনই থাকবে।"
            ),
            tr(
                "There is no time limit — keep it paused as long as you like.",
                "সময়ের কোনো সীমা নেই — যতদিন খুশি বন্ধ রাখুন।"
            ),
            tr(
                "To turn it back on, just log in again and tap \"Turn on again\". We email you both times.",
                "আবার চালু করতে শুধু লগইন করে \"আবার চালু করুন\" চাপুন। বন্ধ আর চালু — দুবারই ইমেইলে জানানো হবে।"
            )
        ),
        "pause_what"
    )
}
