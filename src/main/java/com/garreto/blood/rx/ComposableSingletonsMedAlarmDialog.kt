/*
 * Holds fixed composable lambdas for a medication alarm dialog's buttons, each stored as a val in
 * a singleton object so every reference returns the same instance. Most render a Text label from
 * tr, which receives an English and a Bengali string, while lambda-2 renders ButtonContent with a
 * notification icon. They share no state and need no call order.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.DialogText

internal object ComposableSingletonsMedAlarmDialog {

    internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(tr("OK", "ঠিক আছে")) }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        ButtonContent(
            false,
            label = tr("Remind me to take medicines", "ওষুধ খাওয়ার অ্যালার্ম দিন"),
            icon = R.drawable.ic_notifications,
        )
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(tr("Open settings", "সেটিংসে যান"))
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(tr("Turn on", "চালু করুন"))
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text(tr("Cancel", "বাতিল"))
    }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(tr("Turn off", "বন্ধ করুন"))
    }

    /**
     * lambda-7 takes its label from DialogText.no() instead of tr, so its wording is set outside
     * this object.
     */
    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(DialogText.no())
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(tr("Turn on notifications", "নোটিফিকেশন চালু করুন"))
    }

}
