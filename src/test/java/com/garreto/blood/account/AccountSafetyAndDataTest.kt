package com.garreto.blood.account

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.admin.AdminApi
import com.garreto.blood.admin.AdminStep
import com.garreto.blood.community.Community
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.settings.PhoneCheck
import com.garreto.blood.support.Tickets
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The account part's other jobs: profile, account safety, my data, phone check, the admin console. */
@RunWith(AndroidJUnit4::class)
class AccountSafetyAndDataTest {
    @get:Rule val srv = AccountServer()

    @Test
    fun editProfile() = runBlocking {
        val uid = srv.signIn("rahim@example.com")
        ProfileRepository.saveContact(uid, "Rahim Uddin", "01711000000")
        assertEquals("Rahim Uddin", ProfileRepository.load(uid)!!.name)
    }

    @Test
    fun accountSafetyEmailChangeAndLogOutEverywhere() = runBlocking {
        val uid = srv.signIn("rahim@example.com")
        val rid = AccountSafety.sendChangeCode("rahim.new@example.com")
        AccountSafety.confirmChange("rahim.new@example.com", srv.code("Email change code for rahim.new@example.com"), rid)
        assertEquals("rahim.new@example.com", srv.server.state.users.getValue(uid).email)
        // Every other session ends; this device signs in again with the token it got back.
        AccountSafety.logoutAll()
        assertEquals("rahim", ProfileRepository.load(uid)!!.name)
    }

    @Test
    fun downloadMyData() = runBlocking {
        val uid = srv.signIn("rahim@example.com")
        Tickets.create("account", "Where is my data?")
        srv.server.state.table("requests")["r1"] = JSONObject().put("id", "r1").put("requesterUid", uid).put("status", "open")
        val data = JSONObject(MyDataFile.fetch())
        assertEquals("rahim@example.com", data.getString("email"))
        assertEquals(1, data.getJSONArray("tickets").length())
        assertEquals(1, data.getJSONArray("bloodRequests").length())
    }

    @Test
    fun phoneVerification() = runBlocking {
        val uid = srv.signIn("rahim@example.com")
        ProfileRepository.saveContact(uid, "Rahim", "01711000000")
        assertEquals("01711000000", PhoneCheck.sendCode())
        PhoneCheck.verify(srv.code("Phone code for 01711000000"))
        assertEquals("01711000000", srv.server.state.users.getValue(uid).profile.optString("phoneVerified"))
    }

    @Test
    fun adminConsoleAsksForTheAdminCode() = runBlocking {
        srv.signIn("rahim@example.com")
        Tickets.create("account", "I can't log in on my other phone")
        val qid = Community.ask("Is a blood test safe in fasting?", anonymous = false)
        Moderation.report("question", qid)
        srv.signIn("karim@example.com")
        Moderation.report("question", qid)
        srv.server.state.table("reports")["r1"] = JSONObject().put("kind", "appointment").put("status", "open")
        Features.set(mapOf(Features.ONLINE_CHAMBER to true))
        srv.signIn("admin@example.com")
        srv.server.state.table("banks")["b1"] = JSONObject().put("id", "b1").put("status", "pending")
        // The console's first call is refused until the admin code printed by the server is given.
        val answer = launch {
            while (AdminStep.prompt.value == null) delay(20)
            AdminStep.answer(srv.code("Admin code for admin@example.com"))
        }
        val overview = AdminApi.overview()
        answer.join()
        Features.set(emptyMap())
        assertEquals(1, overview.tickets.size)
        // Two reports of one question are one entry counted twice; an appointment report is only counted.
        assertEquals(listOf("questions/$qid" to 2), overview.reports.map { it.targetPath to it.count })
        assertEquals(1, overview.panel.toMap()["Online Appointment Reports"])
        assertEquals(1, overview.panel.toMap()["Blood Banks"])
    }

    @Test
    fun reportADoctorAndTakeItDown() = runBlocking {
        val doc = srv.signIn("dr.rahim@example.com")
        Appointments.save(true, false, listOf("medicine"), emptyList(), null)
        srv.signIn("karim@example.com")
        Moderation.report("provider", doc, reason = "Rude")
        srv.signIn("admin@example.com")
        val answer = launch {
            while (AdminStep.prompt.value == null) delay(20)
            AdminStep.answer(srv.code("Admin code for admin@example.com"))
        }
        assertEquals(1, AdminApi.overview().panel.toMap()["Reports on Doctors"])
        answer.join()
        Moderation.resolve("providers/$doc", remove = true, reportedUid = doc, kind = "provider")
        assertEquals(0, AdminApi.overview().panel.toMap()["Reports on Doctors"])
        assertEquals(false, srv.server.state.table("providers").getValue(doc).optBoolean("listed"))
    }
}
