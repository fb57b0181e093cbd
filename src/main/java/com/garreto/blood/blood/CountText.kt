/*
 * Gives English and Bengali texts via tr for the form where a bank enters bag counts for each
 * group and the mark at which stock shows as low.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.tr

// Texts for the bag counts a bank enters per blood group.
object CountText {
    fun fieldLabel(g: String) = tr("$g — bags", "$g — ব্যাগ")

    fun field() = tr("Bags", "ব্যাগ")

    fun save() = tr("Save", "সেভ করুন")

    /**
     * The mark defaults to 3 when left empty, and 0 bags always reads as "None".
     */
    fun marksLine() =
        tr("At or below this many bags patients see \"Low\", at 0 \"None\". Left empty: 3.",
            "কোনো গ্রুপে এত ব্যাগ বা তার কম থাকলে রোগীরা \"কম\" দেখেন, ০ ব্যাগে \"নেই\"। খালি রাখলে ৩।")

    fun note() = tr("Give the number of bags and Have / Low / None follows by itself. Patients never see the number.",
        "ব্যাগের সংখ্যা দিলে আছে / কম / নেই নিজে ঠিক হ\u09af\u09bc। রোগীরা সংখ্যা দেখেন না।")

    /**
     * Counts and the mark have different upper limits here, 9999 and 999.
     */
    fun badCount() = tr("Write a whole number from 0 to 9999", "০ থেকে ৯৯৯৯-এর মধ্যে পুরো সংখ্যা লিখুন")
    fun badMark() = tr("Write a whole number from 0 to 999", "০ থেকে ৯৯৯-এর মধ্যে পুরো সংখ্যা লিখুন")
    fun saved() = tr("Saved", "সেভ হ\u09af\u09bcেছে")
}
