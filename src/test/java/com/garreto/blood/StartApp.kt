package com.garreto.blood

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The device's stand-in (not a check: its name keeps it out of `mvn test`). Starts stubs/server
 * in-process, then the app under Robolectric (LifoloApp, then MainActivity with its launch intent,
 * or with the link given as -Dlink=URL), prints the screen's text tree, writes target/screen.png and
 * reads commands from standard input until quit or end of input:
 *   show | tap TEXT | type FIELD TEXT | back | quit
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.garreto.blood.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var activity: ComponentActivity? = null

    @Test
    fun run() {
        // Every feature the app knows is switched on at the stub unless -Dlifolo.features names some.
        if (System.getProperty("lifolo.features") == null) System.setProperty("lifolo.features", com.garreto.blood.core.Features.KEYS.joinToString(","))
        val url = StubServer(System.out).start(0)
        System.setProperty("lifolo.server", url)
        System.setProperty("lifolo.admin", "$url/admin")
        println("stub server: $url (login codes are printed here)")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val link = System.getProperty("link")
        val intent = if (link != null) Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
            else context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<ComponentActivity>(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            .onActivity { activity = it }
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (cmd, rest) = line.substringBefore(' ') to line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "show" -> show()
                    "tap" -> { compose.onAllNodes(hasText(rest, substring = true, ignoreCase = true))[0].performClick(); show() }
                    "type" -> {
                        val field = rest.substringBefore(' ')
                        compose.onAllNodes(hasSetTextAction() and hasText(field, substring = true, ignoreCase = true))[0]
                            .performTextReplacement(rest.substringAfter(' ', ""))
                        show()
                    }
                    "back" -> { compose.runOnUiThread { activity!!.onBackPressedDispatcher.onBackPressed() }; show() }
                    "quit" -> break
                    "" -> {}
                    else -> println("commands: show | tap TEXT | type FIELD TEXT | back | quit")
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.firstOrNull() ?: e}")
            }
        }
    }

    /** Lets network answers and recompositions land, prints every window's text tree and the PNG. */
    private fun show() {
        repeat(5) { compose.waitForIdle(); Thread.sleep(200) }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        val view = activity?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }

    /** One line per node that says something: its texts, and [tap] / [field] where it takes them. */
    private fun print(node: SemanticsNode, depth: Int) {
        val c = node.config
        val words = listOfNotNull(
            c.getOrNull(SemanticsProperties.EditableText)?.let { "\"$it\"" },
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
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
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
