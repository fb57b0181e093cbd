/*
 * Holds fixed composable lambdas for a prescriptions screen, each stored once in a singleton
 * object and reused on every reference. They mix receiver scopes: RowScope for button content,
 * LazyItemScope for a list item and none for an icon. Every visible string goes through tr with an
 * English and a Bengali version, and no lambda reads shared state.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.LoadingBox

internal object ComposableSingletonsMyPrescriptions {

    /**
     * lambda-1 has no receiver, so it fits a plain composable slot; its translated text is the
     * icon's contentDescription for accessibility, not visible text.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        AppIcon(
            icon = R.drawable.ic_add,
            contentDescription = tr("Add a prescription", "প্রেসক্রিপশন যোগ করুন"),
        )
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        ButtonContent(
            false,
            label = tr("Add a prescription with code", "কোড দিয়ে প্রেসক্রিপশন যোগ করুন"),
            icon = R.drawable.ic_add,
        )
    }

    /**
     * The LazyItemScope receiver means lambda-3 can only be used as a lazy list item, where it
     * shows LoadingBox.
     */
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        ButtonContent(
            false,
            label = tr("See previous", "পূর্বেরগুলো দেখুন"),
            icon = R.drawable.ic_history,
        )
    }

    /**
     * lambda-5 uses the same add icon as lambda-2 with a shorter label.
     */
    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        ButtonContent(
            false,
            label = tr("Add with code", "কোড দিয়ে যোগ করুন"),
            icon = R.drawable.ic_add,
        )
    }

}
