package com.garreto.blood

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.test.SemanticsNodeInteraction
import kotlin.math.abs
import kotlin.math.sign
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.core.TitleCase
import com.garreto.blood.notify.BloodMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedOutputStream
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowNetworkCapabilities

/* The steps a user takes from the app's start, for the jobs' tests: the app launched as its icon launches it, a tap on
 * what a node shows or says of itself, typing into a field, the area picker and sign-in with the emailed code. */

/** LifoloApp, then MainActivity, as a tap on the app's icon starts them. */
fun startApp(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext<Application>(), MainActivity::class.java))

private fun shows(text: String, substring: Boolean) =
    hasText(text, substring, ignoreCase = true) or hasContentDescription(text, substring, ignoreCase = true)

/** Whether a node shows [text] or is described by it, in any window. */
fun ComposeTestRule.has(text: String) = onAllNodes(shows(text, true)).fetchSemanticsNodes().isNotEmpty()

/** Waits until a node shows [text] or is described by it. */
fun ComposeTestRule.waitFor(text: String, timeoutMs: Long = 20_000) = waitUntil(timeoutMs) { has(text) }

/** Brings a node that [matcher] finds into being: each list that composes its rows as they come is moved on a screenful
 *  at a time, as a finger flings it, on to its end and then back to its start, until the node is there. A list that no
 *  longer moves (its end, or no height to show rows in) ends the search: performScrollToNode never ends there. */
private fun ComposeTestRule.reach(matcher: SemanticsMatcher) {
    for (id in onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().map { it.id }) for (way in listOf(1f, -1f)) for (i in 1..40) {
        if (onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
        val list = byId(id) ?: break
        val across = SemanticsProperties.HorizontalScrollAxisRange in list.config
        val at = scrolled(list)
        runOnUiThread { list.config[SemanticsActions.ScrollBy].action?.invoke(if (across) way * list.size.width else 0f, if (across) 0f else way * list.size.height) }
        waitForIdle()
        if (byId(id)?.let(::scrolled) == at) break
    }
}

private fun ComposeTestRule.byId(id: Int) = onAllNodes(SemanticsMatcher("node #$id") { it.id == id }).fetchSemanticsNodes().firstOrNull()

/** Where a list stands now (its ranges read their state when asked). */
private fun scrolled(n: SemanticsNode) =
    listOfNotNull(n.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange), n.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)).map { it.value() }

/** How far [scroller] moves to bring [n] into its view, along the ways it scrolls (nothing when it can't scroll). */
private fun toShow(scroller: SemanticsNode, n: SemanticsNode): Offset {
    if (SemanticsActions.ScrollBy !in scroller.config) return Offset.Zero
    val view = Rect(scroller.positionInRoot, scroller.size.toSize())
    val it = Rect(n.positionInRoot, n.size.toSize())
    // Both edges in view; the lesser move when both ask the same way, none when the node is bigger than the view.
    fun by(a: Float, b: Float, axis: ScrollAxisRange?) =
        if (axis == null || sign(a) != sign(b)) 0f else (if (abs(a) < abs(b)) a else b).let { d -> if (axis.reverseScrolling) -d else d }
    return Offset(by(it.left - view.left, it.right - view.right, scroller.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange)),
        by(it.top - view.top, it.bottom - view.bottom, scroller.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)))
}

/** Scrolls [node] into the window as a finger drags it: each scrolling parent, nearest first, moves it into its own view
 *  along the way it scrolls, twice round at most. (performScrollTo asks the nearest parent alone, again and again until
 *  the node is in its view, and so never ends when that parent can't move it there: a sideways chip row that lies
 *  below the screen's edge.) Then a finger must reach it: some part of it shows in its window. */
private fun ComposeTestRule.bringIn(node: SemanticsNodeInteraction, text: String) {
    repeat(2) {
        var n = node.fetchSemanticsNode()
        generateSequence(n.parent) { it.parent }.map { it.id }.toList().forEach { id ->
            val scroller = byId(id) ?: return@forEach
            val d = toShow(scroller, n)
            if (d == Offset.Zero) return@forEach
            runOnUiThread { scroller.config[SemanticsActions.ScrollBy].action?.invoke(d.x, d.y) }
            waitForIdle()
            n = node.fetchSemanticsNode()
        }
    }
    val n = node.fetchSemanticsNode()
    val seen = n.boundsInRoot.intersect(root(n).boundsInRoot)
    if (seen.width <= 0f || seen.height <= 0f)
        throw AssertionError("No finger reaches \"$text\": it lies outside the screen (at ${n.positionInRoot}, ${n.size}; shown ${n.boundsInRoot})")
}

private fun root(n: SemanticsNode): SemanticsNode = n.parent?.let(::root) ?: n

/** The index among `onAllNodes(matcher)` of the node a finger reaches: the top window's, its first one. */
private fun ComposeTestRule.topmost(matcher: SemanticsMatcher): Int? {
    val nodes = onAllNodes(matcher).fetchSemanticsNodes()
    val top = nodes.lastOrNull()?.let(::root)?.id ?: return null
    return nodes.indexOfFirst { root(it).id == top }
}

/** Taps the node that shows [text] or is described by it, once it is enabled: the top window (a dialog, a sheet)
 *  before the screen under it, in it an exact match before a partial one, scrolled into view first. */
fun ComposeTestRule.tap(text: String, timeoutMs: Long = 20_000) {
    val exact = shows(text, false) and isEnabled()
    val any = shows(text, true) and isEnabled()
    // A row that comes with data loaded late is looked for again in the lists as long as it is waited for.
    waitUntil(timeoutMs) { reach(any); onAllNodes(any).fetchSemanticsNodes().isNotEmpty() }
    // The node may be drawn anew (its screen reloads) while it is chosen, scrolled to and pressed: then it is chosen again.
    var missed: Throwable? = null
    (1..5).firstOrNull {
        runCatching {
            val window = root(onAllNodes(any).fetchSemanticsNodes().last()).id
            val inTop = SemanticsMatcher("in the top window") { root(it).id == window }
            val shown = if (onAllNodes(exact and inTop).fetchSemanticsNodes().isNotEmpty()) exact and inTop else any and inTop
            // What takes the tap (a row, a button) before a title that only shows the same words.
            val matcher = if (onAllNodes(shown and hasClickAction()).fetchSemanticsNodes().isNotEmpty()) shown and hasClickAction() else shown
            val node = onAllNodes(matcher)[topmost(matcher)!!].also { bringIn(it, text) }
            // Words that take no click beside a checkbox or a switch: a finger ticks the box in their row.
            val words = node.fetchSemanticsNode()
            val box = if (SemanticsActions.OnClick in words.config) null else words.parent?.children.orEmpty().firstOrNull {
                SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.top < words.boundsInRoot.bottom && it.boundsInRoot.bottom > words.boundsInRoot.top
            }
            (box?.let { b -> onNode(SemanticsMatcher("beside $text") { it.id == b.id }) } ?: node).performClick()
        }.onFailure { missed = it; waitForIdle() }.isSuccess
    } ?: throw missed!!
    waitForIdle()
}

/** Opens a business's settings in My Work by its gear, once the business has loaded (before, "Settings" is only the
 *  header's "Settings and Profile"). */
fun ComposeTestRule.tapBusinessSettings() {
    waitUntil(20_000) { onAllNodes(hasTestTag("biz_settings_open")).fetchSemanticsNodes().isNotEmpty() }
    tap("Settings")
}

/** The back key, to the top window: a dialog or a menu closes, else the screen on top goes back. */
fun ComposeTestRule.back() {
    val window = (onAllNodes(isRoot()).fetchSemanticsNodes().last().root as ViewRootForTest).view.rootView
    runOnUiThread { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
    waitForIdle()
}

/** Opens the app's own screen that it last asked the phone to start (the call screen), as the phone's system does. */
fun openStarted(): ActivityScenario<Activity> =
    ActivityScenario.launch(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity)

/** Answers the picker [activity] opened (the photo picker, [asked] by default its last) with [file], as a user picks it. */
fun pick(activity: Activity, file: File, asked: Intent = shadowOf(activity).nextStartedActivityForResult.intent) =
    shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

/** A small picture, as in the phone's gallery. */
fun photo(): File = File.createTempFile("photo", ".png").apply {
    outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** The phone's GPS gives the fix [lat], [lng] (5 m) through LocationServices' fused client, the app allowed to read it.
 *  The test (or StartApp) names [Gps] among its shadows: `@Config(shadows = [Gps::class])`. */
fun gps(lat: Double, lng: Double) {
    shadowOf(ApplicationProvider.getApplicationContext<Application>())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    Gps.fix = Location("gps").apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
}

/** The phone's notification shade: what the app has posted. */
fun notifications(): List<Notification> =
    shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)).allNotifications

/** The posted notification whose title or text holds [text]. */
fun notification(text: String): Notification = notifications().firstOrNull { n ->
    listOf(shadowOf(n).contentTitle, shadowOf(n).contentText).any { it?.contains(text, ignoreCase = true) == true }
} ?: throw AssertionError("no notification says \"$text\"")

/** Hands BloodMessagingService a push with [data], as the phone's system does when FCM delivers one. */
fun push(data: Map<String, String>) = Robolectric.buildService(BloodMessagingService::class.java).create().get()
    .onMessageReceived(RemoteMessage.Builder("lifolo@fcm").setMessageId("${System.nanoTime()}").setData(data).build())

/** Types [message] into the inline reply of the notification that says [text] and sends it, as the shade does. */
fun reply(text: String, message: String) {
    val action = notification(text).actions.first { it.remoteInputs?.isNotEmpty() == true }
    val intent = shadowOf(action.actionIntent).savedIntent
    RemoteInput.addResultsToIntent(action.remoteInputs, intent, Bundle().apply { action.remoteInputs.forEach { putCharSequence(it.resultKey, message) } })
    ApplicationProvider.getApplicationContext<Application>().sendBroadcast(intent)
}

/** LocationServices' fused client as the phone's GPS answers it: a current or last location is [fix], what else is
 *  asked (updates) is taken and does nothing. */
@Implements(LocationServices::class)
class Gps {
    companion object {
        var fix: Location? = null
        private val client = Proxy.newProxyInstance(Gps::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, m, args ->
            when {
                m.name == "getCurrentLocation" || m.name == "getLastLocation" -> Tasks.forResult(fix)
                m.returnType == Task::class.java -> Tasks.forResult(null)
                else -> m.invoke(this, *args.orEmpty())
            }
        } as FusedLocationProviderClient

        @Implementation @JvmStatic fun getFusedLocationProviderClient(context: Context) = client
        @Implementation @JvmStatic fun getFusedLocationProviderClient(activity: Activity) = client
        @Resetter @JvmStatic fun reset() { fix = null }
    }
}

/** Types [value] into the field labelled [label] (or showing it, or described by it), replacing what it held; of
 *  several, the first empty. */
fun ComposeTestRule.type(label: String, value: String, timeoutMs: Long = 20_000) {
    val field = hasSetTextAction() and (hasText(label, substring = true, ignoreCase = true) or hasContentDescription(label, substring = true, ignoreCase = true))
    waitUntil(timeoutMs) { reach(field); onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
    val nodes = onAllNodes(field).fetchSemanticsNodes()
    val top = topmost(field)!!
    // Fields of one label (each line's Quantity): the first still empty, as a hand fills a form on down.
    fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text) to n.config.getOrNull(SemanticsProperties.ContentDescription)
    val empty = nodes.indices.firstOrNull {
        root(nodes[it]).id == root(nodes[top]).id && labels(nodes[it]) == labels(nodes[top]) && nodes[it].config.getOrNull(SemanticsProperties.EditableText)?.text.isNullOrEmpty()
    }
    val node = onAllNodes(field)[empty ?: top]
    bringIn(node, label)
    node.performTextReplacement(value)
    waitForIdle()
}

/** A first start knows no area: the user picks [district] in the area picker and lands on the home tabs. */
fun ComposeTestRule.chooseArea(district: String = "Coxsbazar") {
    waitFor(TitleCase.ui("Your area"))
    tap(district)
    waitFor(TitleCase.ui("Appointment"))
}

/** Signs in from the home header by email, with the code [server] printed for it. */
fun ComposeTestRule.signIn(server: StubServerRule, email: String) {
    tap("Log in / Register")
    type(TitleCase.ui("Email"), email)
    tap(TitleCase.ui("Send code"))
    waitFor(TitleCase.ui("6-digit code"))
    type(TitleCase.ui("6-digit code"), server.code("Login code for $email"))
    tap(TitleCase.ui("Log in"))
    waitUntil(20_000) { !has("Log in / Register") }
    // The profile loads after the code is taken (no idling resource sees it); then the gate asks for the profile or
    // closes. Going on before that leaves the form's dialog to open over the job and take its taps.
    waitUntil(20_000) { has("Your Profile") || com.garreto.blood.account.LoginGate.pending.value == null }
}

/** The phone's network [on] (it reaches the internet, validated) or off (none), as the app sees a phone's: the default
 *  network's capabilities, which its network callbacks hear, and while off its calls to the server (lifolo.server,
 *  .shop, .updates) refused, as nothing answers there. */
fun net(on: Boolean) {
    val cm = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { caps ->
        if (on) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(caps).addCapability(it) }
    })
    for (key in listOf("lifolo.server", "lifolo.shop", "lifolo.updates")) {
        val url = System.getProperty(key) ?: continue
        if (on && url == NOWHERE) System.setProperty(key, reached.getValue(key))
        if (!on && url != NOWHERE) { reached[key] = url; System.setProperty(key, NOWHERE) }
    }
}

/** Where nothing answers (the discard port, which no server here takes): a connection there is refused. */
private const val NOWHERE = "http://127.0.0.1:9"
/** The server's addresses while the network is off. */
private val reached = HashMap<String, String>()

/** The paired printer's end of each RFCOMM socket the app opens: a connection is a print job, and its [Job] keeps what the
 *  app writes (StartApp prints it once the app closes the socket). The test (or StartApp) names it among its shadows. */
@Implements(BluetoothDevice::class)
class PrinterSocket : ShadowBluetoothDevice() {
    class Job(val printer: String, val socket: BluetoothSocket, val bytes: ByteArrayOutputStream = ByteArrayOutputStream())
    companion object { val jobs = CopyOnWriteArrayList<Job>() }

    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        Shadow.newInstanceOf(BluetoothSocket::class.java).also { socket ->
            val job = Job(getName(), socket).also { jobs += it }
            shadowOf(socket).setOutputStream(object : PipedOutputStream() {
                override fun write(b: ByteArray, off: Int, len: Int) = job.bytes.write(b, off, len)
            })
        }
}
