/*
 * Shows a Text whose content comes from one of two tr calls, chosen by showUnion.
 */
package com.garreto.blood.listings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal class AreaSheetHint(private val showUnion: Boolean) {

    @Composable
    operator fun invoke() {
        // With showUnion true the English text passed to tr also names unions; with false it names
        // only districts and upazilas.
        val hint = if (showUnion) {
            tr("District, upazila or union", "\u099c\u09c7\u09b2\u09be, \u0989\u09aa\u099c\u09c7\u09b2\u09be \u09ac\u09be \u0987\u0989\u09a8\u09bf\u09af\u09bc\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8")
        } else {
            tr("District or upazila", "\u099c\u09c7\u09b2\u09be \u09ac\u09be \u0989\u09aa\u099c\u09c7\u09b2\u09be \u09b2\u09bf\u0996\u09c1\u09a8")
        }
        Text(hint)
    }
}
