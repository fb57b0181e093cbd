/*
 * Shows a Text from tr for "Search hospital or clinic" and its alternate; it has no RowScope
 * receiver.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun FacilityPickerLambda4() {
                        Text(tr("Search hospital or clinic", "হাসপাতাল বা ক্লিনিক খুঁজুন"))
                    }
