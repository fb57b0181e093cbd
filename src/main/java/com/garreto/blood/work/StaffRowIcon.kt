package com.garreto.blood.work

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/** The icon on a staff row: a mail mark while the invite is still waiting, else a person outline. */
@Composable
fun StaffRowIcon(member: StaffMember, scheme: ColorScheme) {
    // The mark depends only on member.invited; both marks are 20 dp, centred and tinted with the
    // scheme's onPrimaryContainer colour.
    Box(contentAlignment = Alignment.Center) {
        AppIcon(
            if (member.invited) R.drawable.ic_mail else R.drawable.ic_person_outline,
            null,
            Modifier.size(20.dp),
            scheme.onPrimaryContainer
        )
    }
}
