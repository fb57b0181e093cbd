/*
 * Chooses the empty-state content for the provider list. An error message suppresses it entirely,
 * and active filters show a no-match line with a clear action. Otherwise the line depends on the
 * provider type, and the change-area action opens the area picker by setting its flag.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.community.Badges
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListingEmpty
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType

fun showProviderAreaPicker(showAreaState: MutableState<Boolean>): Unit {
    showAreaState.value = true
}

/** Empty-list content; shows nothing while an error message is present. */
@Composable
internal fun ProviderListEmpty(
    anyFilter: Boolean,
    clearEverything: () -> Unit,
    type: String,
    practWord: String?,
    errorMsgState: MutableState<String?>,
    showAreaState: MutableState<Boolean>
) {
    if (errorMsgState.value != null) {
        return
    }
    if (anyFilter) {
        ListingEmpty(ListingText.noMatch(), ListingText.clear(), clearEverything)
        return
    }
    // Four known types get fixed lines. Any other type uses practWord when it is non-null and
    // falls back to the generic doctor line when it is null.
    val emptyLine = when (type) {
        "trainer" -> tr("No fitness trainers found", "\u0995\u09cb\u09a8\u09cb \u09ab\u09bf\u099f\u09a8\u09c7\u09b8 \u099f\u09cd\u09b0\u09c7\u0987\u09a8\u09be\u09b0 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")
        "physio" -> tr("No physiotherapists found", "\u0995\u09cb\u09a8\u09cb \u09ab\u09bf\u099c\u09bf\u0993\u09a5\u09c7\u09b0\u09be\u09aa\u09bf\u09b8\u09cd\u099f \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")
        "psychologist" -> tr("No psychologists found", "\u0995\u09cb\u09a8\u09cb \u09b8\u09be\u0987\u0995\u09cb\u09b2\u099c\u09bf\u09b8\u09cd\u099f \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")
        "nutritionist" -> tr("No nutritionists found", "\u0995\u09cb\u09a8\u09cb \u09aa\u09c1\u09b7\u09cd\u099f\u09bf\u09ac\u09bf\u09a6 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")
        else -> practWord?.let { tr("No $it found", "\u0995\u09cb\u09a8\u09cb $it \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf") }
            ?: ListingText.emptyLine(ListingType.DOCTOR)
    }
    val changeArea = ListingText.changeArea()
    // Remembered with no keys, so one lambda holding the first showAreaState it saw is kept for as
    // long as this call stays in the composition.
    val onChangeArea = remember { { showProviderAreaPicker(showAreaState) } }
    ListingEmpty(emptyLine, changeArea, onChangeArea, Badges.icon(type))
}
