package com.garreto.blood.admin

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.openUrl

/** Button that opens the admin website. */
internal class OverviewOpenAdminButton(
    private val context: Context,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Opens the admin URL (the lifolo.admin setting, else the written one) through openUrl with
        // this context. The top padding separates the button from the rows above it.
        androidx.compose.material3.OutlinedButton(onClick = { openUrl(context, System.getProperty("lifolo.admin", "https://admin-portal.example/admin")) },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            content = { Text("Open admin site") })
    }
}
