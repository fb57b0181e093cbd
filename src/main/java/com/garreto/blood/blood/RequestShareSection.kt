/*
 * Builds a section that prompts the user to share a blood request. It shows the request's donor
 * status tag, a message chosen by noDonor, and a full-width button that calls shareRequest with
 * the given Context and request. The section holds no state of its own, so the caller decides
 * noDonor and supplies the Context.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DonorStatusTag
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.shareRequest

@Composable
fun ColumnScope.RequestShareSection(
    request: BloodRequest,
    noDonor: Boolean,
    context: Context
) {
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        DonorStatusTag(request)
        // When noDonor is true, the text asks the user to send the request to someone with a
        // matching group, even far away; otherwise it shows a shorter, general prompt to share.
        Text(
            text = if (noDonor) tr(
                "No one has agreed yet. Know someone with a matching group, even far away? Send it to them.",
                "এখনো কেউ রাজি হননি। মিলে যায় এমন গ্রুপের কাউকে চেনেন, দূরে হলেও? তাঁকে পাঠান।",
            ) else tr(
                "Know someone who could help? Share it.",
                "সাহায্য করতে পারেন এমন কাউকে চেনেন? শেয়ার করুন।",
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        FilledTonalButton(onClick = { shareRequest(context, request) }, Modifier.fillMaxWidth()) {
            // A null contentDescription marks the icon as decorative, and the Text after it labels
            // the button.
            Icon(Icons.Default.Share, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(tr("Share this request", "অনুরোধটি শেয়ার করুন"))
        }
    }
}
