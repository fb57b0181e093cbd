package com.garreto.blood.pharmacy

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.net.ServerApi
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL

/** The in-process stub server for the pharmacy tests, and sign-in through the app's ServerApi. */
class PharmServer : StubServerRule(setOf("admin@example.com")) {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = login(email).also { uid ->
        server.state.users.getValue(uid).profile.run { if (!has("name")) put("name", email.substringBefore('@')) }
    }

    /** An owner opens a 24-hour pharmacy in [district]; answers its id once an admin approved it at the admin page. */
    fun openShop(email: String, name: String, district: String = "ঢাকা"): String = runBlocking {
        signIn(email)
        Pharmacies.save(name, "DL-1", "01711000001", district, null, "Mirpur 10", 23.8, 90.36,
            true, "", "", true, "within 2 km", 10, asNew = true)
        Pharmacies.mine()!!.id.also { approveAtAdminPage("pharmacies", it) }
    }
}

/** The admin website's stand-in at /admin: a form POST, answering the reply's status and cookie. */
fun adminPage(form: String, cookie: String = ""): Pair<Int, String> =
    (URL(System.getProperty("lifolo.server") + "/admin").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Cookie", cookie)
        outputStream.use { it.write(form.toByteArray()) }
        responseCode to getHeaderField("Set-Cookie").orEmpty().substringBefore(';')
    }

/** An admin who has signed in to the app passes the admin code at /admin and approves [kind]'s row [id]. */
fun StubServerRule.approveAtAdminPage(kind: String, id: String) {
    (server.state.userByEmail("admin@example.com") ?: server.state.newUser("admin@example.com")).admin = true
    adminPage("email=admin%40example.com")
    val cookie = adminPage("email=admin%40example.com&code=" + code("Admin code for admin@example.com")).second
    check(adminPage("kind=$kind&id=$id&approve=true", cookie).first == 200)
}
