package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.garreto.blood.core.tr

/** Label of the confirm button in the close-request dialog. */
internal class MyRequestUiCloseRequestDialogButton(private val closes: Boolean) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // This is the compiled Compose skip check. With this flag pattern and a skipping composer,
        // the group keeps its previous output and no label is emitted.
        if (changed and 0x11 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // valueOf is the English key for tr, and res is the Bengali text passed with it.
        val valueOf = if (closes) "Close" else "Save"
        var res = if (closes) "বন্ধ করুন" else "সেভ করুন"
        // invoke() is not a composable context, so the label is emitted through its compiled form
        @Suppress("UNCHECKED_CAST")
        (label as (String, Composer, Int) -> Unit).invoke(tr(valueOf, res), composer, 0)
    }

    private val label: @Composable (String) -> Unit = { text -> Text(text) }
}
