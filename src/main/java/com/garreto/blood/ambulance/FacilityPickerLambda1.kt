/*
 * Shows a Text built by tr from a prompt asking for a hospital, clinic or place name, plus an
 * escaped alternate.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/**
 * Unlike the row-scoped pieces, it has no RowScope receiver, so it can be called from any
 * composable context.
 */
@Composable
internal fun FacilityPickerLambda1() {
                        Text(
                            tr(
                                "Hospital, clinic or place name",
                                "\u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2, \u0995\u09cd\u09b2\u09bf\u09a8\u09bf\u0995 \u09ac\u09be \u099c\u09be\u09af\u09bc\u0997\u09be\u09b0 \u09a8\u09be\u09ae"
                            )
                        )
                    }
