package com.garreto.blood

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.app.Service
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
import android.view.WindowManager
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
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garreto.blood.core.TitleCase
import com.garreto.blood.notify.BloodMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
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

/** What a node shows or says of itself, each piece and as printed (its texts on one line: "‹ Back · My Work"): its
 *  texts (a field's label), its description (an icon's) and what a field holds. */
private fun said(n: SemanticsNode): List<String> {
    val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    val about = n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    return texts + about + texts.joinToString(" ") + about.joinToString(" ") + listOfNotNull(held(n))
}

private fun held(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.EditableText)?.text

/** The nodes of the windows a finger reaches, in the order they are drawn: the top screen or dialog (a dialog or a sheet
 *  covers the screen under it) and the popups over it (a menu, a field's suggestions), which cover no more than themselves. */
private fun ComposeTestRule.window(): List<SemanticsNode> {
    val roots = onAllNodes(isRoot()).fetchSemanticsNodes()
    val top = roots.indexOfLast { ((it.root as ViewRootForTest).view.rootView.layoutParams as? WindowManager.LayoutParams)?.type != WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL }
    val all = ArrayList<SemanticsNode>()
    fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
    roots.drop(maxOf(top, 0)).forEach(::walk)
    return all
}

/** Whether a node hides from a finger what lies under it: a surface (a screen, a bar, a snackbar) or a list. (What only
 *  takes a tap, such as the clickable box over a date field, passes it on as the thing under it would.) */
@Suppress("DEPRECATION") // a Surface says it is one as a container
private fun hides(m: SemanticsNode) = listOf(SemanticsProperties.IsTraversalGroup, SemanticsProperties.IsContainer).any { m.config.getOrNull(it) == true }

/** Where a finger presses the [i]-th of the windows' [nodes] within [holder] (the node, or the list it is dragged in):
 *  of some points over it, the middle first, one that nothing drawn later in its window hides (a pushed screen's surface,
 *  a snackbar, a floating bar); none when all are hidden. */
private fun spot(nodes: List<SemanticsNode>, i: Int, holder: SemanticsNode = nodes[i], screen: Rect? = null): Offset? {
    val at = holder.boundsInRoot
    val over = nodes.subList(i + 1, nodes.size).filter { m -> m.root === holder.root && m.boundsInRoot.overlaps(at) && hides(m) &&
        generateSequence(m.parent) { it.parent }.none { it.id == holder.id } }.map { it.boundsInRoot }
    val f = listOf(0.5f, 0.25f, 0.75f, 0.05f, 0.95f)
    return f.flatMap { y -> f.map { x -> Offset(at.left + at.width * x, at.top + at.height * y) } }
        .firstOrNull { p -> over.none { it.contains(p) } && screen?.contains(p) != false }
}

/** Of the windows' [nodes], those that [which] picks and a finger reaches: some of it is uncovered (see spot), or of the
 *  list that holds it, in which a finger drags it there. */
private fun reachable(nodes: List<SemanticsNode>, which: (SemanticsNode) -> Boolean) = nodes.indices.filter { i -> which(nodes[i]) &&
    spot(nodes, i, generateSequence(nodes[i]) { it.parent }.firstOrNull { SemanticsActions.ScrollBy in it.config } ?: nodes[i]) != null
}.map { nodes[it] }

/** Presses [node] where a finger reaches it (see spot); one that lies under something drawn over its list (a floating bar)
 *  is dragged to the middle of the list's view first. */
private fun ComposeTestRule.press(node: SemanticsNodeInteraction, text: String) {
    // On the screen: a point below its edge (of a node only partly scrolled in) takes no touch.
    fun at() = window().let { nodes -> nodes.indexOfFirst { it.id == node.fetchSemanticsNode().id }.takeIf { it >= 0 }
        ?.let { spot(nodes, it, screen = root(nodes[it]).boundsInRoot) } }
    // The screen settles first (a late answer may move the node), and the point is kept as a place on the node.
    waitForIdle()
    val p = at() ?: run { bringIn(node, text, middle = true); at() } ?: throw AssertionError("\"$text\" is covered: nothing pressed")
    val onNode = p - node.fetchSemanticsNode().boundsInRoot.topLeft
    node.performTouchInput { click(onNode) }
}

/** Brings rows into being until [found]: each list a finger reaches that composes its rows as they come is moved on a
 *  screenful at a time, as a finger flings it, on to its end and then back to its start. A list that no longer moves (its
 *  end, or no height to show rows in) ends the search: performScrollToNode never ends there. */
private fun ComposeTestRule.reach(found: () -> Boolean) {
    for (id in reachable(window()) { SemanticsActions.ScrollToIndex in it.config }.map { it.id }) for (way in listOf(1f, -1f)) for (i in 1..40) {
        if (found()) return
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

/** How far [scroller] moves to bring [n] into its view (to its [middle]), along the ways it scrolls (nothing when it can't). */
private fun toShow(scroller: SemanticsNode, n: SemanticsNode, middle: Boolean): Offset {
    if (SemanticsActions.ScrollBy !in scroller.config) return Offset.Zero
    val view = Rect(scroller.positionInRoot, scroller.size.toSize())
    val it = Rect(n.positionInRoot, n.size.toSize())
    // Both edges in view; the lesser move when both ask the same way, none when the node is bigger than the view.
    fun by(a: Float, b: Float, axis: ScrollAxisRange?) = when {
        axis == null -> 0f
        middle -> (a + b) / 2
        sign(a) != sign(b) -> 0f
        else -> if (abs(a) < abs(b)) a else b
    }.let { d -> if (axis?.reverseScrolling == true) -d else d }
    return Offset(by(it.left - view.left, it.right - view.right, scroller.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange)),
        by(it.top - view.top, it.bottom - view.bottom, scroller.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)))
}

/** Scrolls [node] into the window as a finger drags it: each scrolling parent, nearest first, moves it into its own view
 *  (to its [middle]) along the way it scrolls, twice round at most. (performScrollTo asks the nearest parent alone, again
 *  and again until the node is in its view, and so never ends when that parent can't move it there: a sideways chip row
 *  that lies below the screen's edge.) Then a finger must reach it: some part of it shows in its window. */
private fun ComposeTestRule.bringIn(node: SemanticsNodeInteraction, text: String, middle: Boolean = false) {
    repeat(2) {
        var n = node.fetchSemanticsNode()
        generateSequence(n.parent) { it.parent }.map { it.id }.toList().forEach { id ->
            val scroller = byId(id) ?: return@forEach
            val d = toShow(scroller, n, middle)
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

/** Taps what shows [text] or is described by it, as a finger does: of the nodes a finger reaches (a dialog or a sheet
 *  covers the screen under it, a pushed screen the one under it), a popup's (a menu's) before the window's under it, an
 *  exact match before a partial one, what takes the tap (a row, a button) before a title with the same words, a field
 *  that holds them as typed text last, then as they stand on the screen; "TEXT #N" names the N-th of them (the second
 *  Cancel: "Cancel #2"). It is scrolled into view first and waited for while disabled: a disabled one is pressed no
 *  more than another in its place. */
fun ComposeTestRule.tap(text: String, timeoutMs: Long = 20_000) {
    val (words, nth) = Regex("(.+) #(\\d+)").matchEntire(text)?.destructured?.let { (w, n) -> w to n.toInt() } ?: (text to 1)
    fun pick() = window().let { nodes -> reachable(nodes) { n -> said(n).any { it.contains(words, true) } }.sortedWith(compareBy(
        { n -> held(n)?.contains(words, true) == true }, { n -> nodes.last().root !== n.root }, { n -> said(n).none { it.equals(words, true) } },
        { n -> SemanticsActions.OnClick !in n.config },
    )).getOrNull(nth - 1) }
    // A row that comes with data loaded late is looked for again in the lists as long as it is waited for.
    try { waitUntil(timeoutMs) { reach { pick() != null }; pick()?.let { SemanticsProperties.Disabled !in it.config } == true } }
    catch (e: ComposeTimeoutException) { throw AssertionError(if (pick() != null) "\"$text\" is disabled: nothing pressed" else "nothing on the screen answers \"$text\"") }
    // The node may be drawn anew (its screen reloads) while it is chosen, scrolled to and pressed: then it is chosen again.
    var missed: Throwable? = null
    (1..5).firstOrNull {
        runCatching {
            val chosen = pick() ?: throw AssertionError("nothing on the screen answers \"$text\"")
            val node = onNode(SemanticsMatcher("\"$text\"") { it.id == chosen.id }).also { bringIn(it, text) }
            // Words that take no click beside a checkbox or a switch: a finger ticks the box in their row.
            val label = node.fetchSemanticsNode()
            val box = if (SemanticsActions.OnClick in label.config) null else label.parent?.children.orEmpty().firstOrNull {
                SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.top < label.boundsInRoot.bottom && it.boundsInRoot.bottom > label.boundsInRoot.top
            }
            press(box?.let { b -> onNode(SemanticsMatcher("beside $text") { it.id == b.id }) } ?: node, text)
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
    Gps.updates.toList().forEach { it.onLocationResult(LocationResult.create(listOf(Gps.fix))) }
}

/** The services the app started, running as on a phone: a start reaches the running one's onStartCommand (made and
 *  created first), a stop or its own stopSelf destroys it. StartApp runs them as time passes; a test, where it waits. */
private val services = HashMap<String, org.robolectric.android.controller.ServiceController<out Service>>()
fun runServices() {
    val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    // One of an earlier test's app is gone with it.
    services.values.removeIf { it.get().application !== ApplicationProvider.getApplicationContext<Application>() }
    generateSequence { app.nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
    generateSequence { app.nextStartedService }.forEach { intent ->
        @Suppress("UNCHECKED_CAST") val type = Class.forName(intent.component!!.className) as Class<Service>
        services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1)
    }
    services.values.removeIf { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }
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
        val updates = ArrayList<LocationCallback>()
        private val client = Proxy.newProxyInstance(Gps::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, m, args ->
            when {
                m.name == "getCurrentLocation" || m.name == "getLastLocation" -> Tasks.forResult(fix)
                // Updates asked for with a callback get each later fix; removing the callback ends them.
                m.name == "requestLocationUpdates" && args?.getOrNull(1) is LocationCallback -> Tasks.forResult(null).also { updates += args!![1] as LocationCallback }
                m.name == "removeLocationUpdates" && args?.getOrNull(0) is LocationCallback -> Tasks.forResult(null).also { updates -= args!![0] as LocationCallback }
                m.returnType == Task::class.java -> Tasks.forResult(null)
                else -> m.invoke(this, *args.orEmpty())
            }
        } as FusedLocationProviderClient

        @Implementation @JvmStatic fun getFusedLocationProviderClient(context: Context) = client
        @Implementation @JvmStatic fun getFusedLocationProviderClient(activity: Activity) = client
        @Resetter @JvmStatic fun reset() { fix = null; updates.clear() }
    }
}

/** The fields a finger reaches, each with its names: its label, placeholder or description, each also without its
 *  bracketed unit or closing dots ("Age" for "Age (Years)", "Write a message" for "Write a message…"); one with
 *  none is named by the words shown just before it. */
fun ComposeTestRule.fields(): List<Pair<SemanticsNode, List<String>>> {
    val nodes = window()
    return reachable(nodes) { SemanticsActions.SetText in it.config }.map { f ->
        val own = (f.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + f.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
            .map { it.trim().removeSuffix("*").trim() }.filter { it.isNotBlank() }
        val named = own.ifEmpty {
            val before = nodes.subList(0, nodes.indexOf(f)).lastOrNull { SemanticsProperties.Text in it.config || SemanticsActions.SetText in it.config }
            listOfNotNull(before?.takeIf { SemanticsActions.SetText !in it.config }?.config?.get(SemanticsProperties.Text)?.joinToString(" "))
        }
        f to (named + named.map { it.replace(Regex("\\s*(\\([^)]*\\)|…|\\.\\.\\.)$"), "") }).distinct()
    }
}

/** Says that no field is called [label], naming the fields there are. */
fun ComposeTestRule.noField(label: String): Nothing =
    throw AssertionError("no field here is called \"$label\"; the fields: ${fields().joinToString { "\"${it.second.firstOrNull().orEmpty()}\"" }}")

/** Types [value] into the field that [label] names (see fields), replacing what it held: one so labelled before one so
 *  named without its unit, before one whose name holds it; of several of one name, the first empty. */
fun ComposeTestRule.type(label: String, value: String, timeoutMs: Long = 20_000) {
    fun fits() = fields().filter { (_, names) -> names.any { it.contains(label, true) } }
        .sortedBy { (_, names) -> if (names[0].equals(label, true)) 0 else if (names.any { it.equals(label, true) }) 1 else 2 }
    try { waitUntil(timeoutMs) { reach { fits().isNotEmpty() }; fits().isNotEmpty() } } catch (e: ComposeTimeoutException) { noField(label) }
    val found = fits()
    // Fields of one name (each line's Quantity): the first still empty, as a hand fills a form on down.
    val field = (found.firstOrNull { it.second == found[0].second && held(it.first).isNullOrEmpty() } ?: found[0]).first
    val node = onNode(SemanticsMatcher("field \"$label\"") { it.id == field.id })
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
