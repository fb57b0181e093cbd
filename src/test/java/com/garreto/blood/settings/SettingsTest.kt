/*
 * Drives the Settings page from the app's start against the AccountServer stub. Each UI test first
 * reaches Settings through the profile tab with openSettings. The tests then check the theme and
 * language switches, that a muted notification category is written to the server and stops that
 * category's pushes, and that the update check reads the stub's version file. The last test calls
 * Updates.parse directly. Tests that change process-wide state (AppPrefs, the updates system
 * property) put it back in finally blocks, so the next test starts from the defaults.
 */
package com.garreto.blood.settings

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.PhoneComposeRule
import com.garreto.blood.account.AccountServer
import com.garreto.blood.account.openProfileTab
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Lang
import com.garreto.blood.core.ThemeMode
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.startApp
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Settings' jobs from the app's start: language and theme, notification categories, the update check. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    /**
     * Order 0 makes the server rule the outer one, so the stub is running before the compose rule
     * at order 1 starts the app.
     */
    @get:Rule(order = 0) val srv = AccountServer()
    @get:Rule(order = 1) val compose = PhoneComposeRule()

    private fun openSettings() {
        compose.openProfileTab(srv, "rahim@example.com", "Rahim Uddin")
        compose.tap("Settings")
        // The notification choices load late and push the rows under them down: the page settles first, as a user sees it.
        compose.waitFor("Night pause")
    }

    @Test fun languageAndTheme() {
        startApp().use {
            openSettings()
            try {
                compose.tap("Dark")
                assertEquals(ThemeMode.DARK, AppPrefs.theme.value)
                compose.tap("বাংলা")
                compose.waitFor("অ্যাপ সেটিংস")
            } finally {
                // AppPrefs keeps language and theme beyond this test, so they are put back even if
                // an assertion fails; otherwise later tests would start in Bengali and not find
                // their English labels.
                val app = ApplicationProvider.getApplicationContext<android.app.Application>()
                AppPrefs.setLang(app, Lang.EN)
                AppPrefs.setTheme(app, ThemeMode.SYSTEM)
            }
        }
    }

    @Test fun notificationCategories() {
        startApp().use {
            openSettings()
            compose.tap("Blood donation camps")
            // optBoolean defaults to true, so a missing prefs row or a missing key counts as still
            // on, and the wait ends only once the server has stored the category as off.
            compose.waitUntil(20_000) {
                srv.server.state.table("notifyPrefs")[AuthRepository.currentUid]?.getJSONObject("cats")?.optBoolean("blood_camp", true) == false
            }
            // A camp's news stays in the bell, and no push of it reaches the phone; account news still does.
            val me = AuthRepository.currentUid!!
            fun inbox() = srv.server.state.table("inbox").values.count { it.getString("uid") == me }
            val before = inbox()
            srv.server.state.notice(me, "A blood camp is coming", "", JSONObject().put("type", "camp"))
            srv.server.state.notice(me, "Karim said yes", "", JSONObject().put("type", "care"))
            // Only camp and care pushes are compared, so any other push sent to this user does not
            // change the result.
            assertEquals(listOf("care"), srv.server.state.table("pushes").values.filter { it.getString("uid") == me }
                .map { it.getJSONObject("data").getString("type") }.filter { it == "camp" || it == "care" })
            // Both notices reach the inbox whatever the category: the muted one as well, so the
            // count grows by exactly 2.
            assertEquals(before + 2, inbox())
        }
    }

    @Test fun updateCheck() {
        // The download host is the stub server, which serves stubs/downloads/version.json (2.41.0, code 129).
        System.setProperty("lifolo.updates", System.getProperty("lifolo.server")!!)
        try {
            startApp().use {
                openSettings()
                compose.tap("Check for update")
                compose.waitFor("Version 2.41.0 is out.")
                compose.waitFor("Download")
            }
        } finally {
            // Cleared in finally so later tests go back to the app's default update host.
            System.clearProperty("lifolo.updates")
        }
    }

    @Test fun aDownloadLinkOffTheTrustedHostsFallsBackToTheAppsOwn() {
        // The URL is not on the trusted hosts, so parse keeps the version code 129 but replaces
        // the link with the app's own APK_URL.
        val latest = Updates.parse(JSONObject().put("versionCode", 129).put("versionName", "2.41.0").put("url", "https://evil.example/app.apk"))
        assertEquals(129L, latest.code)
        assertEquals(Updates.APK_URL, latest.url)
    }
}
