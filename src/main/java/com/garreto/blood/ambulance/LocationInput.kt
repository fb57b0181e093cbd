package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

val lambda1 = locationInputLambda1()

val lambda2 = locationInputLambda3()

val lambda3 = locationInputLambda4()

/**
 * Warns that a place sent by another app overwrites the place already on the form instead of
 * sitting beside it.
 */
val lambda4: @Composable () -> Unit = {
    Text(
        tr(
            "Another app sent a place. It will replace the place already on the form.",
            "অন্য একটা অ্যাপ জায়গা পাঠিয়েছে। ফর্মে বসানো জায়গার বদলে এটা বসবে।",
        )
    )
}

/**
 * The RowScope receiver means this fits only a row-scoped slot, such as button content.
 */
val lambda5: @Composable RowScope.() -> Unit = {
    Text(tr("Remove", "বাদ দিন"))
}

val lambda6: @Composable () -> Unit = {
    Text(
        tr(
            "Area / road / landmark — e.g. house 12, near the school gate",
            "এলাকা / রাস্তা / চেনা জায়গা — যেমন: বাসা ১২, স্কুল গেটের পাশে",
        )
    )
}

val lambda7: @Composable RowScope.() -> Unit = {
    Text(tr("Use last address", "আগের ঠিকানা বসান"))
}

val lambda8: @Composable RowScope.() -> Unit = {
    Text(tr("Allow", "অনুমতি দিন"))
}

val lambda9 = locationInputLambda10()

val lambda10 = locationInputLambda2()
