/*
 * One Compose content lambda class shared by three bodies: invoke passes the stored text,
 * modifier, changed and defaults, plus the composer and its int, to the body picked by classId.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.doctor.packages.PkgUiKt
import com.garreto.blood.work.WorkQueuesKt

import kotlin.jvm.functions.Function2

// Shared lambda class; classId selects which body runs.
class CommonLambda12(val changed: Int, val defaults: Int, val classId: Int, val modifier: Modifier, val text: String) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int){
        // Ids 0 and 1 have their own branches; any other id, negative included, runs the
        // WorkQueuesKt body.
        when(classId){
            0 -> CommonKt.`$r8$lambda$P_TqV2gyMJ_ils8nL71_CgvPyWc`(text, modifier, changed, defaults, p1, p2)
            1 -> PkgUiKt.`$r8$lambda$BIBm_l8i4TrmryHyoRzBowag4MM`(text, modifier, changed, defaults, p1, p2)
            else -> WorkQueuesKt.`$r8$lambda$Q8IVEzI6wemWOaPpIS779icTj3c`(text, modifier, changed, defaults, p1, p2)
        }
    }
}
