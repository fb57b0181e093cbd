/*
 * Semantics lambda class shared by two bodies, each given the stored text and the semantics
 * receiver; classId 0 picks the CommonKt body and any other id picks the PillTabsKt one.
 */
package com.garreto.blood.core.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import kotlin.jvm.functions.Function1

// Shared lambda class; classId selects which body runs.
class CommonLambda15(val text: String, val classId: Int) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(p1: SemanticsPropertyReceiver){
        when(classId){
            0 -> CommonKt.`$r8$lambda$2bCSdtq7uS_hKpt6PArNFipcyxQ`(text, p1)
            else -> `PillTabsKt$PillTabs$3$1$4`.`$r8$lambda$npmcrFb_BCyyLHvtqdtsaqh7TgQ`(text, p1)
        }
    }
}
