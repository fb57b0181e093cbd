/*
 * Row-scoped content that shows the Text tr returns for "Back" and its alternate.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/**
 * The RowScope receiver means it must be called inside a row-scoped block.
 */
@Composable
internal fun RowScope.FacilityPickerLambda2() {
                                        Text(tr("Back", "ফিরে যান"))
                                    }
