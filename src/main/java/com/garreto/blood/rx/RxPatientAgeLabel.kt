/*
 * Shows the age field label, with months or years wording chosen by inMonths and passed to tr in
 * both languages.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
private fun RxPatientAgeLabel(inMonths: Boolean) {
    Text(tr(if (inMonths) "Age (months)" else "Age (years)", if (inMonths) "\u09ac\u09af\u09bc\u09b8 (\u09ae\u09be\u09b8)" else "\u09ac\u09af\u09bc\u09b8 (\u09ac\u099b\u09b0)"))
}
