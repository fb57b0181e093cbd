/*
 * Shows a row-scoped Text whose string tr builds from an English prompt about cancelling and an
 * escaped alternate literal.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.AmbulanceRequestLambda9() {
                // maxLines = 2 caps this long label at two lines, so text beyond that is cut off
                // instead of making the row taller.
                Text(
                    tr(
                        "Got another by phone — cancel this one",
                        "\u09ab\u09cb\u09a8\u09c7 \u0985\u09a8\u09cd\u09af \u0997\u09be\u09a1\u09bc\u09bf \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09bf \u2014 \u098f\u0981\u0995\u09c7 \u09ac\u09be\u09a4\u09bf\u09b2"
                    ),
                    maxLines = 2,
                )
                }
