/*
 * Adapts a stored text, flag and integer into a two-argument callable. When called with a composer
 * and an integer, it forwards all five values to one of four static functions, chosen by the
 * classId field set at construction. Both call arguments are cast on entry, so the second must be
 * a non-null Int or the cast throws.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.chat.ChatComposerKt
import com.garreto.blood.work.ContactHubKt

/**
 * The constructor takes text, changed, classId, flag in that order, while the fields store them as
 * f$0 text, f$1 flag and f$2 changed, so callers must keep the parameter order as written.
 */
class PaySheetLambda11(text: String?, changed: Int, classId: Int, flag: Boolean) : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: String? = text
    @JvmField
    val `f$1`: Boolean = flag
    @JvmField
    val `f$2`: Int = changed

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val classId = `$r8$classId`
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        // Any classId other than 0, 1 or 2 falls to the last branch; for example classId 7 calls
        // the ContactHubKt function.
        return when (classId) {
            0 -> PaySheetKt.`$r8$lambda$Xsew63LcDtHxrBQ9L5dNFiIdz6o`(`f$0`, `f$1`, `f$2`, composer, intValue)
            1 -> {
                val flag = `f$1`
                val changed = `f$2`
                ChatComposerKt.`$r8$lambda$wPiuruQsg_aCNGZCwInfQdzg0l8`(`f$0`, flag, changed, composer, intValue)
            }
            2 -> {
                val flag = `f$1`
                val changed = `f$2`
                ChatComposerKt.`$r8$lambda$e0CgIuHqHaKSXIaMCcTtFLst4JY`(`f$0`, flag, changed, composer, intValue)
            }
            else -> {
                val flag = `f$1`
                val changed = `f$2`
                ContactHubKt.`$r8$lambda$z_IvFV4_RfKC4otBfmO4wpHjf7k`(`f$0`, flag, changed, composer, intValue)
            }
        }
    }
}
