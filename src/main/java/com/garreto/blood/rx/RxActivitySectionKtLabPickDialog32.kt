package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Holds the error state rather than its value, so each composition reads the current message.
 */
internal class RxActivitySectionKtLabPickDialog32(private val errorMsgDelegate: MutableState<String?>) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, i: Int) {
        // Skip when nothing changed since the last composition
        if ((i and 3) == 2) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        SendErrorBar(labPickDialogErrorMsg(errorMsgDelegate), composer, 0)
    }
}
