/*
 * Content for the rate button, written as a function of row scope, composer and change flags. It
 * draws a star button labelled with the caller's current rating, or with a prompt when there is
 * none.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class RatingButtonContent(
    private val call: HomeCall
) : Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // The label is rebuilt unless the flags match the tested pattern while the composer is
        // skipping; in that case the group is skipped as it is.
        if ((changed and 17) != 16 || !composer.skipping) {
            val label = if (this.call.myRating > 0) {
                tr("Your rating \u2605" + this.call.myRating, "\u0986\u09aa\u09a8\u09be\u09b0 \u09b0\u09c7\u099f\u09bf\u0982 \u2605" + num(this.call.myRating))
            } else {
                tr("Rate", "\u09b0\u09c7\u099f\u09bf\u0982 \u09a6\u09bf\u09a8")
            }
            ButtonContent(false, label, R.drawable.ic_star, composer, 6, 0)
            return
        }
        composer.skipToGroupEnd()
    }
}
