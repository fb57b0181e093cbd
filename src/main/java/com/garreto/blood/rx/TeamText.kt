package com.garreto.blood.rx

import com.garreto.blood.core.tr

/**
 * The wording of a doctor's assistant team: invite, waiting, accepted, removed.
 */
object TeamText {
    /**
     * The 14 days is stated only in this text. Nothing here enforces it.
     */
    fun intro() = tr(
        "Invite your assistant by the email they log in with. They join only after they accept (the invitation waits 14 days). Remove anyone at once.",
        "সহকারী যে ইমেইলে লগইন করেন সেই ইমেইলে আমন্ত্রণ পাঠান। তিনি রাজি হলে তবেই যোগ হবেন (আমন্ত্রণ ১৪ দিন থাকে)। যে কাউকে সাথে সাথে সরাতে পারবেন।")
    fun noTeam() = tr(
        "A psychologist's sessions stay private, so there are no assistants.",
        "সাইকোলজিস্টের সেশন গোপন থাকে, তাই সহকারী রাখা যায় না।")
    /**
     * The doctor's name goes into both languages as given, untranslated.
     */
    fun inviteSub(doctor: String) = tr("$doctor wants you as an assistant", "$doctor আপনাকে সহকারী হিসেবে যোগ করতে চান")
    fun acceptedToast(doctor: String) = tr("You are now $doctor's assistant", "আপনি এখন $doctor-এর সহকারী")
    fun invite() = tr("Invite", "আমন্ত্রণ পাঠান")
    fun invitedToast() = tr("Invitation sent", "আমন্ত্রণ পাঠানো হয়েছে")
    fun invited() = tr("Invited — waiting for their yes", "আমন্ত্রণ গেছে — রাজি হওয়ার অপেক্ষায়")
    fun removedToast() = tr("Removed", "সরানো হয়েছে")
    fun remove() = tr("Remove", "সরান")
    fun email() = tr("Assistant's email", "সহকারীর ইমেইল")
    /**
     * In Bengali the case endings "-কে" and "-এর" (in acceptedToast) are joined straight onto the
     * name.
     */
    fun removeAsk(who: String) = tr("Remove $who? They lose access to your chamber at once.", "$who-কে সরাবেন? সাথে সাথে তিনি আর আপনার চেম্বারের কিছু দেখতে পাবেন না।")
    fun inviteTitle() = tr("Assistant invitations", "সহকারীর আমন্ত্রণ")
}
