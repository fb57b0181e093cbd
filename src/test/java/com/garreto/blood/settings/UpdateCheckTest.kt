package com.garreto.blood.settings

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Settings' update check: the download server's version.json (the stub server here) names the latest release. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val server = StubServer(PrintStream(ByteArrayOutputStream(), true))

    @Before fun up() { System.setProperty("lifolo.updates", server.start(0)) }

    @After fun down() {
        System.clearProperty("lifolo.updates")
        server.stop()
    }

    @Test fun updateCheck() = runBlocking {
        // Nothing published yet: no update info, and nothing is kept.
        assertNull(Updates.latest())
        server.state.table("releases")["latest"] = JSONObject().put("versionCode", 129).put("versionName", "2.41.0")
            .put("url", "https://evil.example/app.apk")
        val latest = Updates.latest()!!
        assertEquals(129L, latest.code)
        assertEquals("2.41.0", latest.name)
        // A download link off the trusted hosts falls back to the app's own.
        assertEquals(Updates.APK_URL, latest.url)
    }
}
