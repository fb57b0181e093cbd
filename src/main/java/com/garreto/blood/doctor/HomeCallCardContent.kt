/*
 * Draws one call card: a top row with the caller's avatar, their name and a detail line, then an
 * action row with rate and report buttons. The card does not run rating or reporting itself. Its
 * buttons only write this call into the rating or reporting state passed in, so whatever observes
 * those states reacts to the click. The code here never sets either state back to null.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.Badges
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.TextButton

/**
 * The call card body: caller avatar, name and details, then the rate and
 * report actions.
 */
@Composable
internal fun HomeCallCardContent(
    call: HomeCall,
    rating: MutableState<HomeCall?>,
    reporting: MutableState<HomeCall?>,
) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The avatar carries a badge that Badges.icon chooses from the
                                    // call's type.
                                    CardAvatar(call.photo, Badges.icon(call.type), size = 40.dp)
                                    Spacer(Modifier.width(10.dp))
                                    // weight so the name/details column takes the rest of the row
                                    Column(Modifier.weight(1f)) {
                                        Text(call.name,
                                            fontWeight = FontWeight.SemiBold,
                                            style = MaterialTheme.typography.titleSmall)
                                        // listOfNotNull drops the parts that are null before they
                                        // are joined with " · ". The profession part is dropped
                                        // when TitleGuard gives no label, and the rating part is
                                        // dropped when myRating is 0 or less. For example,
                                        // myRating 4 gives "label · Last call day · ★4", while
                                        // myRating 0 leaves only the first two parts.
                                        Text(
                                            listOfNotNull(
                                                TitleGuard.professionLabel(call.type, call.system,
                                                    call.typeLabel, call.typeLabelEn),
                                                tr("Last call ", "শেষ ফোন ") + Rules.formatDayDhaka(call.at),
                                                call.takeIf { it.myRating > 0 }?.let {
                                                    "★" + num(it.myRating)   // personal rating echo
                                                }
                                            ).joinToString(" · "),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                                Row(verticalAlignment = Alignment.Top) {
                                    // Only calls that can be rated offer the rate action.
                                    if (call.canRate) {
                                        // A click stores this call in rating.
                                        TextButton(onClick = { rating.value = call }) {
                                            // The label shows the existing star rating once
                                            // myRating is above 0; otherwise it asks for one.
                                            ButtonContent(false, if (call.myRating > 0)
                                                tr("Your rating ★" + call.myRating, "আপনার রেটিং ★" + num(call.myRating))
                                            else tr("Rate", "রেটিং দিন"),
                                                R.drawable.ic_star
                                            )
                                        }
                                    }
                                    // This weighted spacer pushes Report to the far end of the
                                    // row, even when the rate button is left out.
                                    Spacer(Modifier.weight(1f))
                                    // Unlike Rate, Report is shown for every call, and a click
                                    // stores this call in reporting.
                                    TextButton(onClick = { reporting.value = call }) {
                                        ButtonContent(false, tr("Report", "রিপোর্ট"), R.drawable.ic_flag)
                                    }
                                }
                            }
}
