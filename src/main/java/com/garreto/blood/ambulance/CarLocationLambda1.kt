/*
 * Row-scoped button content that pairs the location icon with the label from LocText.allow(), with
 * busy fixed to false.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.CarLocationLambda1() {
                            // CarLocationLambda2 uses the same label with a notifications icon, so
                            // only the icon tells these two buttons apart.
                            ButtonContent(
                                busy = false,
                                label = LocText.allow(),
                                icon = R.drawable.ic_location_on
                            )
                        }
