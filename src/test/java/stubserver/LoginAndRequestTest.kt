package stubserver

import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL

/** Sign-in with an emailed code and a blood request, over HTTP the way core/net/ServerApi calls. */
class LoginAndRequestTest {
    private val printed = ByteArrayOutputStream()
    private val server = StubServer(PrintStream(printed, true))
    private lateinit var url: String

    @Before
    fun start() {
        url = server.start(0)
        System.setProperty("lifolo.server", url)
        FirebaseAuth.getInstance().signOut()
    }

    @After
    fun stop() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** ServerApi.request's wire: JSON POST with lang, X-App-Version and the Bearer token. */
    private fun post(path: String, body: JSONObject, token: String? = null): Pair<Int, JSONObject> {
        val conn = URL(url + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.setRequestProperty("X-App-Version", "test")
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        if (!body.has("lang")) body.put("lang", "en")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        return conn.responseCode to JSONObject(stream.bufferedReader().use { it.readText() })
    }

    /** Sends a code, reads it from the server's output, verifies it and signs in with the custom
     *  token; answers verify-code's answer and the signed-in user's id token. */
    private fun signIn(email: String): Pair<JSONObject, String> = runBlocking {
        val rid = post("/api/auth/send-code", JSONObject().put("email", email)).second.getString("rid")
        val code = Regex("Login code for $email: (\\d{6})").findAll(printed.toString()).last().groupValues[1]
        val (status, answer) = post("/api/auth/verify-code",
            JSONObject().put("email", email).put("code", code).put("rids", JSONArray().put(rid)))
        assertEquals(200, status)
        val user = FirebaseAuth.getInstance().signInWithCustomToken(answer.getString("token")).await().user!!
        answer to user.getIdToken(false).await().token!!
    }

    @Test
    fun signInWithEmailedCode() {
        val (first, token) = signIn("donor@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertTrue(first.getBoolean("created"))
        assertEquals("active", first.getJSONObject("account").getString("state"))
        val (status, _) = post("/api/community",
            JSONObject().put("action", "blood_request_get").put("requestId", "none"), token)
        assertEquals(200, status)

        // The same email finds the same account, and a forced refresh gives a token that works too.
        val (again, _) = signIn("donor@example.com")
        assertFalse(again.getBoolean("created"))
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        val fresh = runBlocking { FirebaseAuth.getInstance().currentUser!!.getIdToken(true).await().token!! }
        assertNotEquals(token, fresh)
        assertEquals(200, post("/api/community",
            JSONObject().put("action", "blood_request_get").put("requestId", "none"), fresh).first)
    }

    @Test
    fun callWithoutLoginIsRefused() {
        val (status, answer) = post("/api/community", JSONObject().put("action", "request_create"))
        assertEquals(401, status)
        assertEquals("login_required", answer.getString("code"))
        assertEquals(401, post("/api/respond", JSONObject().put("requestId", "x"), "not-a-token").first)
    }

    @Test
    fun wrongCodeComesBackAsErrorAndCode() {
        val rid = post("/api/auth/send-code", JSONObject().put("email", "a@example.com")).second.getString("rid")
        val (status, answer) = post("/api/auth/verify-code", JSONObject().put("email", "a@example.com")
            .put("code", "no-code").put("rids", JSONArray().put(rid)).put("lang", "bn"))
        assertEquals(400, status)
        assertEquals("bad_code", answer.getString("code"))
        assertEquals("কোডটি ভুল বা মেয়াদ শেষ", answer.getString("error"))
    }

    @Test
    fun requestPostedAndReadBack() {
        val (_, requester) = signIn("patient@example.com")
        val (status, created) = post("/api/community", JSONObject().put("action", "request_create")
            .put("requesterName", "Rahim").put("requesterPhone", "01711000000").put("patientGroup", "B+")
            .put("bags", 2).put("hospital", "Dhaka Medical College Hospital").put("lat", 23.7259).put("lng", 90.3973)
            .put("neededByMillis", 1_800_000_000_000L).put("urgent", true), requester)
        assertEquals(200, status)
        val id = created.getString("id")

        val (_, donor) = signIn("donor@example.com")
        assertEquals(200, post("/api/respond", JSONObject().put("requestId", id), donor).first)
        val read = post("/api/community", JSONObject().put("action", "blood_request_get").put("requestId", id), donor)
            .second.getJSONObject("request")
        assertEquals("B+", read.getString("patientGroup"))
        assertEquals(2, read.getInt("bags"))
        assertEquals("open", read.getString("status"))
        assertEquals(1, read.getInt("acceptedCount"))
        assertFalse(read.has("requesterPhone"))
    }
}
