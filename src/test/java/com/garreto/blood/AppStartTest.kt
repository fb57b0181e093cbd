package com.garreto.blood

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.TitleCase
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The start: LifoloApp then MainActivity reach the first screen; a shared request link opens the
 *  request, and Back pops it again. (The saved stack across recreation: ScreenSaverTest.) */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = StubServer(PrintStream(ByteArrayOutputStream(), true))

    @get:Rule val compose = createEmptyComposeRule()

    @Before fun up() { System.setProperty("lifolo.server", server.start(0)) }

    @After fun down() {
        System.clearProperty("lifolo.server")
        server.stop()
    }

    @Test fun appStartsToItsFirstScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A first start signs nobody in and knows no area, so the area picker comes first.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText(TitleCase.ui("Your area")).fetchSemanticsNodes().isNotEmpty() }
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
