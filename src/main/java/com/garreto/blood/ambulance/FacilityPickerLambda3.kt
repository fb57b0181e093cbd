/*
 * Row-scoped content that shows the Text tr returns for "OK", using the same two strings as
 * AmbulanceRequestLambda8.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.FacilityPickerLambda3() {
                                Text(tr("OK", "ঠিক আছে"))
                            }
