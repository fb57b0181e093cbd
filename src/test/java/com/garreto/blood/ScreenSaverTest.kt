/*
 * Checks that App's saved back stack is restored only for the same account, and how a restore
 * treats Login and unreadable entries. The first test runs a rememberSaveable list with
 * ScreenSaver.stackSaver under a StateRestorationTester and emulates recreation twice. The second
 * calls saveStack and restoreStack directly on their string lists.
 */
package com.garreto.blood

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createComposeRule
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.community.Tip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The back stack App keeps across recreation (ScreenSaver.stackSaver), and the rules of restoring it. */
@RunWith(RobolectricTestRunner::class)
class ScreenSaverTest {
    /**
     * Order 0 lists the plain host activity before the compose rule at order 1 launches it.
     */
    @get:Rule(order = 0) val activityListed = ComposeHostListed()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val screens = listOf(
        Screen.Main(3), Screen.RequestDetail("r1"), Screen.MyBusiness("lab", null),
        Screen.TipDetail(Tip("t1", "Water", "Drink water", "Dr A", "doctor", false, 5L)),
        Screen.Chat(ChatNav.Target("req", "r1", null, "th1", "Rahim")),
    )

    @Test
    fun savedStackIsRestoredAfterRecreation() {
        var current: String? = "u1"
        val restorer = StateRestorationTester(compose)
        lateinit var stack: SnapshotStateList<Screen>
        restorer.setContent {
            // The first lambda gives the account at save time ("u1"), the second is read at
            // restore, so changing current later makes the saved stack belong to another account.
            stack = rememberSaveable(saver = ScreenSaver.stackSaver({ "u1" }, { current })) {
                mutableStateListOf<Screen>(Screen.Loading)
            }
        }
        // Clearing first keeps the initial Loading entry from staying below the five screens.
        compose.runOnIdle { stack.clear(); stack.addAll(screens) }
        restorer.emulateSavedInstanceStateRestore()
        compose.runOnIdle { assertEquals(screens, stack.toList()) }
        // A stack saved by another account is not restored: App starts from Loading again.
        current = "u2"
        restorer.emulateSavedInstanceStateRestore()
        compose.runOnIdle { assertEquals(listOf(Screen.Loading), stack.toList()) }
    }

    @Test
    fun loginEndsTheSavedStackAndABadEntryEndsTheRestore() {
        // Nothing from Screen.Login on is restored, so Settings after it is dropped too.
        val saved = ScreenSaver.saveStack("u1", listOf(Screen.Main(0), Screen.MyRequests, Screen.Login, Screen.Settings))
        assertEquals(listOf(Screen.Main(0), Screen.MyRequests), ScreenSaver.restoreStack(saved, "u1"))
        // A valid Settings after an unknown type is still lost: the restore stops at the first
        // entry it can't read.
        val broken = saved.toMutableList().apply { add("""{"t":"Nope"}"""); add("""{"t":"Settings"}""") }
        assertEquals(listOf(Screen.Main(0), Screen.MyRequests), ScreenSaver.restoreStack(broken, "u1"))
        // With no readable screen after the "u:u1" entry, the result is null, not an empty list.
        assertNull(ScreenSaver.restoreStack(listOf("u:u1", "not json"), "u1"))
    }
}
