/*
 * Row-scoped button content that pairs the notifications icon with the label from LocText.allow(),
 * with busy fixed to false.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.CarLocationLambda2() {
                            // Only the icon differs from CarLocationLambda1, so a change to
                            // LocText.allow() changes the label of both buttons.
                            ButtonContent(
                                busy = false,
                                label = LocText.allow(),
                                icon = R.drawable.ic_notifications
                            )
                        }
