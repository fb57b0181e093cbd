/*
 * Row content that shows whatever tr returns for its English and alternate Cancel labels. lambda_5
 * of the home care singletons wraps it.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal val HomeCareLambda9: @Composable RowScope.() -> Unit = {
  Text(text = tr("Cancel", "বাতিল"))
}
