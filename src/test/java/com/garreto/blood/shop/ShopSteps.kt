package com.garreto.blood.shop

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.garreto.blood.StubServerRule
import com.garreto.blood.ambulance.startSignedIn
import com.garreto.blood.pharmacy.Pharmacies
import com.garreto.blood.tap
import com.garreto.blood.waitFor
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL

/** The stub server for the shop's jobs, with admin@example.com as its admin (the admin website's stand-in approves). */
open class ShopServer : StubServerRule(setOf("admin@example.com")) {
    /** The admin website's stand-in at /admin: a form POST, answering the reply's cookie. */
    private fun admin(form: String, cookie: String = ""): String =
        (URL(System.getProperty("lifolo.server") + "/admin").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Cookie", cookie)
            outputStream.use { it.write(form.toByteArray()) }
            check(responseCode == 200) { "admin page: $responseCode" }
            getHeaderField("Set-Cookie").orEmpty().substringBefore(';')
        }

    /** [email] adds pharmacy [name] in Dhaka with the app's own save, and an admin approves it at the admin page. */
    fun approvedPharmacy(email: String, name: String = "Nabil Pharmacy"): String = runBlocking {
        login("admin@example.com")
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", "Nabil").put("phone", "01711000001")
        Pharmacies.save(name, "DL-1", "01711000001", "ঢাকা", null, "Mirpur 10", 23.8, 90.36,
            true, "", "", true, "within 2 km", 10, asNew = true)
        val id = Pharmacies.mine()!!.id
        admin("email=admin%40example.com")
        val cookie = admin("email=admin%40example.com&code=" + code("Admin code for admin@example.com"))
        admin("kind=pharmacies&id=$id&approve=true", cookie)
        id
    }
}

/** The owner [email] starts the app, signs in and opens pharmacy [name] from My Work. */
fun ComposeTestRule.openMyPharmacy(server: StubServerRule, email: String, name: String = "Nabil Pharmacy") =
    startSignedIn(server, email).also {
        tap("My Work")
        tap(name)
        waitFor("Counter sale")
    }
