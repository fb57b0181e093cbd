package com.garreto.blood.notify

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.Screen
import com.garreto.blood.calls.TalkServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Push handling: a message reaches BloodMessagingService, shows in its category's channel, and a
 * tap's data leads to the right screen; a new push token is registered for the signed-in account.
 */
@RunWith(AndroidJUnit4::class)
class PushTest {
    @get:Rule val ts = TalkServer()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aPushShowsInItsChannelAndOpensItsScreen() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val me = ts.signIn("donor@example.com")
        val service = Robolectric.buildService(BloodMessagingService::class.java).create().get()
        val data = mapOf("type" to "response", "requestId" to "req7", "title" to "A donor agreed", "body" to "Call them")
        service.onMessageReceived(RemoteMessage.Builder("lifolo@fcm").setMessageId("m1").setData(data).build())

        val nm = ctx.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals(NotifyCats.channelId(NotifyCats.catOf(data)), shown.channelId)
        assertEquals("A donor agreed", shadowOf(shown).contentTitle)
        // A push for another account on this phone is dropped.
        service.onMessageReceived(RemoteMessage.Builder("lifolo@fcm").setMessageId("m2").setData(data + ("forUid" to "someoneElse")).build())
        assertEquals(1, shadowOf(nm).allNotifications.size)
        assertEquals(NotifyRoute.Open(Screen.MyRequestDetail("req7")), notifyRoute(data))

        service.onNewToken("token-1")
        ts.until { ts.server.state.table("pushTokens")["token-1"]?.optString("uid") == me }
    }
}
