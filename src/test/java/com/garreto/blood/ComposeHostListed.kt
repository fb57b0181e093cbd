package com.garreto.blood

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The compose rule starts a plain ComponentActivity, which the app's manifest does not list: this rule lists it. */
class ComposeHostListed : ExternalResource() {
    override fun before() = listComposeHost()
}

fun listComposeHost() {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
}
