/*
 * Packs captured values into one object that can be called with a Composer and an Int, and routes
 * that call to one of six composable functions chosen by classId. The first constructor fixes
 * classId at 0 and stores a JSONObject with HomeVisitSettings. The second stores a String with a
 * Function0 and takes classId from kind. Each call casts the stored Any? fields back to the types
 * its branch needs.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.HomeVisitSettings
import com.garreto.blood.pharmacy.PharmacyBooksKt
import org.json.JSONObject

class BizStateLambda0 : Function2<Any?, Any?, Any?> {
    val extra: Any?

    val flags: Int

    val seed: Long

    /**
     * Holds a JSONObject for kind 0 and a String for every other kind, and extra holds
     * HomeVisitSettings or a Function0 to match.
     */
    val subject: Any?

    val classId: Int


    /**
     * Builds the kind 0 form, whose branch casts subject to JSONObject and extra to
     * HomeVisitSettings.
     */
    constructor(json: JSONObject, settings: HomeVisitSettings, seed: Long, flags: Int) {
        classId = 0
        subject = json
        extra = settings
        this.seed = seed
        this.flags = flags
    }

    /**
     * Kind values 1 to 4 each pick their own PharmacyBooksKt target, and any other value, such as
     * 5 or -1, falls to the else branch. A kind of 0 here would make invoke cast the String
     * subject to JSONObject and throw ClassCastException.
     */
    constructor(text: String, seed: Long, function: Function0<*>, flags: Int, kind: Int) {
        classId = kind
        subject = text
        this.seed = seed
        extra = function
        this.flags = flags
    }


    /**
     * p1 must be a Composer and p2 a non-null Int, or the casts throw before any target runs. The
     * target's result is returned unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val composer: Composer = p1 as Composer
                val intValue: Int = p2 as Int
                return BizStateKt.`$r8$lambda$Ng8438TwW2hE6005CgNYvfuwewk`(
                    subject as JSONObject,
                    extra as HomeVisitSettings,
                    seed,
                    flags,
                    composer,
                    intValue
                )
            }

            1 -> {
                val composer2: Composer = p1 as Composer
                val intValue2: Int = p2 as Int
                return PharmacyBooksKt.`$r8$lambda$9AVyEPDepn0Ar_D0VLghhPSpiBs`(
                    subject as String,
                    seed,
                    extra as Function0<Unit?>,
                    flags,
                    composer2,
                    intValue2
                )
            }

            2 -> {
                val composer3: Composer = p1 as Composer
                val intValue3: Int = p2 as Int
                return PharmacyBooksKt.`$r8$lambda$DIaXyN1H1tVoj0o5TZhaUutYPQ4`(
                    subject as String,
                    seed,
                    extra as Function0<Unit?>,
                    flags,
                    composer3,
                    intValue3
                )
            }

            3 -> {
                val composer4: Composer = p1 as Composer
                val intValue4: Int = p2 as Int
                return PharmacyBooksKt.`$r8$lambda$tH__GM7ThH1I7hrEqDEdzs7lL04`(
                    subject as String,
                    seed,
                    extra as Function0<Unit?>,
                    flags,
                    composer4,
                    intValue4
                )
            }

            4 -> {
                val composer5: Composer = p1 as Composer
                val intValue5: Int = p2 as Int
                return PharmacyBooksKt.`$r8$lambda$PzXWK_YEdoVjXAiHZWVOL3fyU_c`(
                    subject as String,
                    seed,
                    extra as Function0<Unit?>,
                    flags,
                    composer5,
                    intValue5
                )
            }

            else -> {
                val composer6: Composer = p1 as Composer
                val intValue6: Int = p2 as Int
                return PharmacyBooksKt.`$r8$lambda$GvZpsO5K_OxesPmMiXtH8AH9NaI`(
                    subject as String,
                    seed,
                    extra as Function0<Unit?>,
                    flags,
                    composer6,
                    intValue6
                )
            }
        }
    }
}
