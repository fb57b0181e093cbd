/*
 * Shows one Text whose string tr builds from "Any fare" and an escaped alternate literal.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/**
 * The RowScope receiver means this can only be called inside a row-scoped content block.
 */
@Composable
internal fun RowScope.AmbulanceRequestLambda5() {
            Text(tr("Any fare", "\u09af\u09c7\u0995\u09cb\u09a8\u09cb \u09ad\u09be\u09a1\u09bc\u09be"))
                        }
