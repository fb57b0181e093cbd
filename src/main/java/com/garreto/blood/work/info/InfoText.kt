/*
 * Supplies three fixed hint texts; each method passes an English and a Bengali wording to
 * PrefsKt.tr and returns its result, so nothing is cached and every call goes through tr again.
 */
package com.garreto.blood.work.info

import com.garreto.blood.core.tr

// Bilingual hint texts (English, Bengali).
object InfoText {
    // How to change your professional badge or add papers.
    fun badgeHow(): String = tr("To change your badge or add papers, open \"Professional badge\" in your profile.", "ব্যাজ বদলাতে বা কাগজ দিতে প্রোফাইলের \"পেশাদার ব্যাজ\"-এ যান।")

    // Patients see you here only after approval.
    fun noPreview(): String = tr("Patients see you here once you are approved.", "অনুমোদনের পর রোগীরা আপনাকে এখানে দেখবেন।")

    // Checked, nothing is needed now.
    fun verified(): String = tr("Checked — nothing is needed now.", "যাচাই হয়েছে — এখন কিছু লাগবে না।")
}
