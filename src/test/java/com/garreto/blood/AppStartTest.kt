package com.garreto.blood

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.garreto.blood.ambulance.PhoneComposeRule
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.TitleCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: LifoloApp then MainActivity reach the first screen; a shared request link opens the
 *  request, and Back pops it again. (The saved stack across recreation: ScreenSaverTest.) */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    @Test fun appStartsToItsFirstScreen() {
        // A first start signs nobody in and knows no area, so the area picker comes first, then the home tabs.
        startApp().use {
            compose.chooseArea()
            listOf("Home", "Health", "Services").forEach { assertTrue(it, compose.has(TitleCase.ui(it))) }
            compose.waitFor(TitleCase.ui("Create Request"))
            // Signing in with the emailed code puts the profile's icon where "Log in / Register" stood.
            compose.signIn(server, "rahim@example.com")
            compose.waitFor("Settings and Profile")
        }
    }

    @Test fun aLinkOpensItsScreenAndBackPopsIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val id = sharedRequestId(Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/r/req_1")))!!
        val stack = mutableStateListOf<Screen>(Screen.Main(0))
        openFromData(CoroutineScope(Dispatchers.Unconfined), app, stack, mutableStateOf<CommunityMe?>(null),
            mutableIntStateOf(0), mapOf("requestId" to id, "sharedLink" to "1"))
        assertEquals(Screen.RequestDetail("req_1"), stack.last())
        val home = mutableIntStateOf(0)
        back(stack, home)
        assertEquals(listOf<Screen>(Screen.Main(0)), stack.toList())
        // Landing on the root reloads the home feed.
        assertEquals(1, home.intValue)
    }
}
