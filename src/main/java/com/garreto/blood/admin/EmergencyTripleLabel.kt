package com.garreto.blood.admin

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Formats a group's (name, bags, coming) triple as "name coming/bags coming". */
internal object EmergencyTripleLabel : (Triple<String, Int, Int>) -> CharSequence {
    /**
     * Example: ("A+", 3, 1) gives "A+ 1/3 coming" in English; the Bengali text puts bags before
     * coming.
     */
    override fun invoke(it: Triple<String, Int, Int>): CharSequence {
        val (grp, bags, coming) = it
        return "$grp ${tr("${num(coming)}/${num(bags)} coming",
            "${num(bags)} ব্যাগ, আসছেন ${num(coming)}")}"
    }
}
