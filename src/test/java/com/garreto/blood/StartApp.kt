package com.garreto.blood

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.platform.app.InstrumentationRegistry
import com.garreto.blood.core.security.SoftKeyStore
import com.google.firebase.FirebaseApp
import java.io.File
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/**
 * The device's stand-in (not a check: its name keeps it out of `mvn test`). Starts stubs/server
 * in-process, then the app under Robolectric on a phone-sized screen (LifoloApp, then MainActivity
 * with its launch intent, or with the link given as -Dlink=URL), prints the screen's text tree,
 * writes target/screen.png and reads commands from standard input until quit or end of input:
 *   show | tap TEXT | type FIELD TEXT | back | pick FILE | gps LAT LNG | push KEY=VALUE ... | notification TEXT
 *   | reply TEXT: MESSAGE | link URL | net off|on | quit
 * tap and type are StartSteps' (the jobs' tests take the same steps): TEXT is what a node a finger reaches shows or
 * its content description (an icon's), "TEXT #N" the N-th of them, scrolled into view; FIELD is "quoted" or the
 * longest field name (StartSteps.fields) the line starts with; none fits: it says so and lists the fields. Time
 * passes as on a phone, also while the driver waits for a line. As a phone's system does,
 * push hands BloodMessagingService a payload, notification taps a posted notification (reply types into its
 * inline reply), an activity the app starts is opened on top and a permission it asks for is allowed; pick answers
 * the photo picker with FILE (target/screen.png will do), gps gives the phone a fix, link opens URL as a tap on it in
 * another app does. back goes to the top window. net off/on takes the phone's network away and gives it back; the app's
 * request to turn Bluetooth on is allowed, and what it prints on the paired printer is told (printed: N bytes to PRINTER).
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.garreto.blood.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At most 320dp wide: wider, a Compose AlertDialog holding a text field never goes idle under Robolectric (#8460).
@Config(qualifiers = "w320dp-h891dp", shadows = [Gps::class, PrinterSocket::class])
@OptIn(ExperimentalTestApi::class)
class StartApp {
    // On a phone the app's coroutines resume on the main thread. The rule's default dispatcher is
    // unconfined, so a scope resumed where its network call ended (an IO thread); this one queues
    // them for the main thread, which runs them whenever it waits for the app to be idle.
    private val main = StandardTestDispatcher()
    @get:Rule
    val compose = createEmptyComposeRule(main)
    private val opened = ArrayList<ActivityScenario<Activity>>()
    /** The activity on top: the last one opened that still runs (a recreated one as it is now); one that finished
     *  is closed, as the system destroys it. */
    private val activity: Activity? get() {
        for (s in opened.asReversed().filter { it.state != Lifecycle.State.DESTROYED }) {
            var a: Activity? = null
            s.onActivity { a = it }
            if (a?.isFinishing == true) s.close() else return a
        }
        return null
    }
    private var clock = System.nanoTime()
    private var toast: String? = null
    /** The other app's screen (the photo picker) that waits to answer the app, and who asked. */
    private var picker: Pair<Activity, Intent>? = null

    @Test
    fun run() {
        // Every feature the app knows is switched on at the stub unless -Dlifolo.features names some.
        if (System.getProperty("lifolo.features") == null) System.setProperty("lifolo.features", com.garreto.blood.core.Features.KEYS.joinToString(","))
        val admins = System.getProperty("lifolo.admins", "").split(',').map { it.trim().lowercase() }.toSet()
        val url = StubServer(System.out, admins).start(0)
        listOf("server", "updates", "shop").forEach { System.setProperty("lifolo.$it", url) }
        System.setProperty("lifolo.admin", "$url/admin")
        println("stub server: $url (login codes are printed here)")
        IdlingRegistry.getInstance().register(object : IdlingResource {
            override fun getName() = "main"
            override fun isIdleNow() = true.also { main.scheduler.runCurrent() }
            override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
        })
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // As a phone: the default FirebaseApp started at launch (from the google-services values), a keystore for secrets,
        // a network that reaches the internet, Bluetooth (off) with one paired printer.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        SoftKeyStore.install()
        net(true)
        shadowOf(bluetooth()).setBondedDevices(setOf(bluetooth().getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("XP-58 Printer") }))
        val link = System.getProperty("link")
        val intent = if (link != null) Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
            else context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        show()
        // Lines are read aside, so that time goes on passing while the user reads the screen.
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine { lines.put(it) }; lines.put("quit") }
        while (true) {
            print("> "); System.out.flush()
            var line: String? = null
            while (line == null) { line = lines.poll(50, TimeUnit.MILLISECONDS)?.trim(); tick() }
            val (cmd, rest) = line.substringBefore(' ') to line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "show" -> show()
                    "tap" -> { compose.tap(rest, 5_000); show() }
                    "type" -> {
                        val quoted = Regex("\"([^\"]+)\" ?(.*)").matchEntire(rest)
                        val field = quoted?.groupValues?.get(1) ?: compose.fields().flatMap { it.second }
                            .filter { rest.startsWith("$it ", ignoreCase = true) }.maxByOrNull { it.length } ?: compose.noField(rest)
                        compose.type(field, quoted?.groupValues?.get(2) ?: rest.substring(field.length).trimStart(), 5_000)
                        show()
                    }
                    "back" -> { compose.back(); show() }
                    "pick" -> { val (top, asked) = picker!!; picker = null; pick(top, File(rest), asked); show() }
                    "gps" -> { val (lat, lng) = rest.split(' ').map { it.toDouble() }; gps(lat, lng); show() }
                    "push" -> { push(Regex("(\\w+)=(.*?)(?=\\s+\\w+=|$)").findAll(rest).associate { it.groupValues[1] to it.groupValues[2] }); show() }
                    "notification" -> {
                        // A tap opens what it holds; the shade drops a notification that cancels itself on a tap.
                        val n = notification(rest)
                        if (shadowOf(n.contentIntent).isActivityIntent) open(shadowOf(n.contentIntent).savedIntent) else n.contentIntent.send()
                        if (n.flags and Notification.FLAG_AUTO_CANCEL != 0) manager().activeNotifications.first { it.notification === n }.let { manager().cancel(it.tag, it.id) }
                        show()
                    }
                    "reply" -> { reply(rest.substringBefore(": "), rest.substringAfter(": ")); show() }
                    "link" -> {
                        // As a tap on the link in another app: the app's screen that takes it, else the browser.
                        val view = Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setPackage(context.packageName)
                        val to = view.resolveActivity(context.packageManager)
                        if (to == null) println("leaves the app: $view") else open(view.setComponent(to).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        show()
                    }
                    "net" -> { require(rest == "on" || rest == "off") { "net off or net on" }; net(rest == "on"); show() }
                    "quit" -> break
                    "" -> {}
                    else -> println("commands: show | tap TEXT | type FIELD TEXT | back | pick FILE | gps LAT LNG | push KEY=VALUE ... | notification TEXT | reply TEXT: MESSAGE | link URL | net off|on | quit")
                }
            } catch (e: Throwable) { report(e) }
        }
    }

    private fun report(e: Throwable) = println("! ${e.message?.lineSequence()?.firstOrNull() ?: e}")

    private fun manager() = ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)!!

    /** Opens [intent] as a phone's system does: the activity on top takes it as a new intent when it is of its class
     *  (single-top), any other starts on top. */
    private fun open(intent: Intent) {
        val top = activity
        if (top != null && intent.component?.className == top.javaClass.name) {
            compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(top, intent) }
        } else {
            println("opens: ${intent.component?.shortClassName ?: intent}")
            opened += ActivityScenario.launch<Activity>(intent)
        }
    }

    /** Moves the app's clocks (compose's and the main looper's) on by the real time since the last tick; the services
     *  the app started or stopped meanwhile start or stop. */
    private fun tick() {
        val ms = (System.nanoTime() - clock) / 1_000_000
        clock += ms * 1_000_000
        try {
            compose.mainClock.advanceTimeBy(ms, ignoreFrameDuration = true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            compose.waitForIdle()
            runServices()
        } catch (e: Throwable) { report(e) }
        // A print job ends when the app closes its socket to the printer.
        PrinterSocket.jobs.filter { it.bytes.size() > 0 && !it.socket.isConnected }.forEach {
            println("printed: ${it.bytes.size()} bytes to ${it.printer}"); PrinterSocket.jobs -= it }
    }

    private fun bluetooth() = ApplicationProvider.getApplicationContext<Application>().getSystemService(BluetoothManager::class.java)!!.adapter

    /** Lets about a second pass (network answers land), prints every window's text tree and the PNG. */
    private fun show() {
        repeat(10) { Thread.sleep(100); tick() }
        // What the app asked to start: a permission is allowed as a user does in the system's dialog, the app's own
        // screens open on top, another app's are only named.
        while (true) {
            val top = activity ?: break
            val next = shadowOf(top).nextStartedActivityForResult ?: break
            val asked = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
            when {
                asked != null -> {
                    println("allowed: ${asked.joinToString()}")
                    shadowOf(top.application).grantPermissions(*asked)
                    // Answered as the system's dialog answers: through the activity's permission result dispatch.
                    val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size))
                    val dispatch = Activity::class.java.declaredMethods.first { it.name == "dispatchRequestPermissionsResult" }
                    compose.runOnUiThread { dispatch.apply { isAccessible = true }.invoke(top, next.requestCode, answer) }
                }
                next.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE -> {
                    // The system's "turn Bluetooth on?" dialog, answered Allow.
                    println("allowed: turn Bluetooth on")
                    shadowOf(bluetooth()).setEnabled(true)
                    compose.runOnUiThread { shadowOf(top).receiveResult(next.intent, Activity.RESULT_OK, null) }
                }
                next.intent.component?.packageName == BuildConfig.APPLICATION_ID -> open(next.intent)
                else -> { println("leaves the app: ${next.intent}"); if (next.requestCode >= 0) picker = top to next.intent }
            }
            repeat(10) { Thread.sleep(100); tick() }
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        notifications().forEach { n ->
            println("notification: ${shadowOf(n).contentTitle} · ${shadowOf(n).contentText}" +
                n.actions.orEmpty().joinToString("") { " [${it.title}]" })
        }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("toast: $it") }
        val view = activity?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }

    /** One line per node that says something: its texts, a switch's [on] / [off], a chosen chip or tab's [chosen], and
     *  [tap] / [field] where it takes them. */
    private fun print(node: SemanticsNode, depth: Int) {
        val c = node.config
        val words = listOfNotNull(
            c.getOrNull(SemanticsProperties.EditableText)?.let { "\"$it\"" },
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { "[${if (it == ToggleableState.On) "on" else "off"}]" },
            "[chosen]".takeIf { c.getOrNull(SemanticsProperties.Selected) == true },
            "[field]".takeIf { SemanticsActions.SetText in c },
            "[tap]".takeIf { SemanticsActions.OnClick in c },
        )
        val shown = words.isNotEmpty()
        if (shown) println("  ".repeat(depth) + words.joinToString(" "))
        node.children.forEach { print(it, if (shown) depth + 1 else depth) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // The phone's clock is set to Bangladesh's time, as the tests' (pom.xml's argLine).
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"))
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
