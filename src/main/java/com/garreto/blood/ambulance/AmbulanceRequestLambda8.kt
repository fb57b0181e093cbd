/*
 * Row-scoped content that shows only the Text tr returns for "OK" and its alternate.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.AmbulanceRequestLambda8() {
            Text(tr("OK", "ঠিক আছে"))
                    }
