package com.garreto.blood

import com.garreto.blood.core.net.ServerApi
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.lang.reflect.Field

/** The in-process stub server a part's tests run against (-Dlifolo.server), and sign-in through the app's ServerApi. */
open class StubServerRule(admins: Set<String> = emptySet()) : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true), admins)

    override fun before() {
        states
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
        // FileProvider keeps the folders of the first test's app for good; each test's app has its own.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // A screen or dialog the test left open (a receipt check, a payment's result, the consent prompt) is asked for in
        // the app's objects, which outlive the activity: each state goes back to what a new process has, or the next
        // test's app opens it again.
        states.forEach { (state, value) -> state.value = value }
        // So are their locks: a call cut off with the test's app (its coroutine never resumes) holds its lock for good, the
        // owner features' fetch among them, and no later app gets its features. A call still going on in the background
        // lets go within moments; a lock held past that is let go here.
        locks.forEach { lock ->
            repeat(30) { if (lock.isLocked) Thread.sleep(100) }
            if (lock.isLocked) lock.unlock()
        }
        // A job of theirs cut off the same way stays active for good, and work that runs one job at a time (the contact
        // checks' batch) never starts again: each ends with the app that started it.
        jobs.forEach { (field, instance) -> (field.get(instance) as Job?)?.cancel() }
    }

    private companion object {
        /** The app's objects (Kotlin `object`s) that hold a state, a lock or a job, each class with its instance. */
        val objects: List<Pair<Class<*>, Any>> by lazy {
            val loader = StubServerRule::class.java.classLoader!!
            val classes = File(loader.getResource("com/garreto/blood/MainActivity.class")!!.toURI()).parentFile
            classes.walk().filter { it.name.endsWith(".class") && '$' !in it.name }.mapNotNull { file ->
                val name = "com.garreto.blood." + file.relativeTo(classes).path.removeSuffix(".class").replace('/', '.')
                runCatching { Class.forName(name, false, loader) }.getOrNull()
            }.filter { c -> c.declaredFields.any { it.name == "INSTANCE" && it.type == c } &&
                c.declaredFields.any { f -> listOf(MutableState::class.java, Mutex::class.java, Job::class.java).any { it.isAssignableFrom(f.type) } } }
                .mapNotNull { c -> runCatching { c to c.getField("INSTANCE").get(null) }.getOrNull() }.toList()
        }

        /** Each state the app's objects hold, with its value before the first test. */
        val states: Map<MutableState<Any?>, Any?> by lazy {
            objects.flatMap { (c, instance) ->
                c.declaredFields.filter { MutableState::class.java.isAssignableFrom(it.type) }
                    .mapNotNull { f -> f.isAccessible = true; f.get(instance) as? MutableState<Any?> }
            }.associateWith { it.value }
        }

        /** The fields of the app's objects that hold a job, each with its object. */
        val jobs: List<Pair<Field, Any>> by lazy {
            objects.flatMap { (c, instance) ->
                c.declaredFields.filter { Job::class.java.isAssignableFrom(it.type) }.map { f -> f.isAccessible = true; f to instance }
            }
        }

        /** The locks the app's objects hold. */
        val locks: List<Mutex> by lazy {
            objects.flatMap { (c, instance) ->
                c.declaredFields.filter { Mutex::class.java.isAssignableFrom(it.type) }.map { f -> f.isAccessible = true; f.get(instance) as Mutex }
            }
        }
    }

    /** Switches on at the server every feature the app knows, as the start command does. */
    fun allFeatures() = server.action("features") {
        org.json.JSONObject().put("v", 1).put("keys", org.json.JSONObject().apply { com.garreto.blood.core.Features.KEYS.forEach { put(it, true) } })
    }

    /** The last line the server printed for [what] ("Login code for a@b.c"), its six digits. */
    fun code(what: String): String = Regex("$what: (\\d{6})").findAll(printed.toString()).last().groupValues[1]

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun login(email: String): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code("Login code for $email"))).await().user!!.uid
    }
}
