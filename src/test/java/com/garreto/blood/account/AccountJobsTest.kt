package com.garreto.blood.account

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.ambulance.AmbLocation
import com.garreto.blood.ambulance.AmbRequests
import com.garreto.blood.ambulance.Dest
import com.garreto.blood.community.Community
import com.garreto.blood.core.Rules
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.support.Tickets
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The account part's jobs, through its own API objects against the stub server. */
@RunWith(AndroidJUnit4::class)
class AccountJobsTest {
    @get:Rule val srv = AccountServer()

    @Test
    fun signInWithEmailedCode() = runBlocking {
        sendAndSignIn("rahim@example.com")
        assertEquals("rahim@example.com", AuthRepository.currentEmail)
        assertFalse(DemoLogin.isDemo(AuthRepository.currentUid))
    }

    private suspend fun sendAndSignIn(email: String) {
        com.garreto.blood.core.net.ServerApi.sendLoginCode(email)
        AuthRepository.signInWithEmailCode(email, srv.code("Login code for $email"))
    }

    @Test
    fun demoRoles() = runBlocking {
        val roles = DemoLogin.roles()
        assertTrue(roles.any { it.key == "donor" })
        DemoLogin.login(ApplicationProvider.getApplicationContext(), "donor")
        assertTrue(DemoLogin.isDemo(AuthRepository.currentUid))
        assertTrue(ProfileRepository.load(AuthRepository.currentUid!!)!!.isDonor())
        // The demo doctor holds an approved badge and a listed provider with a chamber: My Chamber opens at once.
        DemoLogin.login(ApplicationProvider.getApplicationContext(), "doctor")
        assertEquals("doctor", Community.me().approvedBadge)
        assertTrue(Appointments.mine()!!.let { it.listed && it.chambers.isNotEmpty() })
    }

    @Test
    fun helpTickets() = runBlocking {
        srv.signIn("rahim@example.com")
        Tickets.create("account", "I can't change my phone number")
        val mine = Tickets.mine().single()
        assertEquals(TitleCase.ui("Waiting for reply"), Tickets.statusLabel(mine))
        Tickets.reply(mine.id, "It is 01711000000")
        assertEquals(2, Tickets.mine().single().messages.size)
    }

    @Test
    fun caregiverLinkAndActingForPatient() = runBlocking {
        val carer = srv.signIn("carer@example.com", "Karim")
        val patient = srv.signIn("patient@example.com", "Rahima")
        CareApi.familySet(listOf(FamilyMember("", "Rafi", "son", 8, "male", "")))
        CareApi.invite("carer@example.com")
        srv.signIn("carer@example.com")
        CareApi.respond(patient, accept = true)
        srv.signIn("patient@example.com")
        assertEquals("accepted", CareApi.list().caretakers.single().status)
        CareApi.confirm(carer)
        srv.signIn("carer@example.com")
        assertEquals("active", CareApi.list().caringFor.single().status)
        // Acting for the patient, the family call reads the patient's family.
        CareMode.asUid.value = patient
        try {
            assertEquals("Rafi", CareApi.family().single().name)
        } finally {
            CareMode.asUid.value = null
        }
        assertTrue(CareApi.family().isEmpty())
    }

    @Test
    fun careModeWatchesAnAmbulanceRequest() = runBlocking {
        val carer = srv.signIn("carer@example.com")
        val patient = srv.signIn("patient@example.com")
        val id = AmbRequests.send(AmbLocation("ঢাকা", 5, null, "Bus stand", 23.86 to 90.27), "any",
            Dest("upazila", upazilaId = 5), "01811000000", "", false, null, false, false)
        // The link as caregiverLinkAndActingForPatient leaves it.
        srv.server.state.table("careLinks")["$patient|$carer"] = JSONObject().put("patientUid", patient)
            .put("caretakerUid", carer).put("status", "active")
        srv.signIn("carer@example.com")
        val req = CareApi.watchAmbulance(patient, id)!!
        assertEquals("open", req.getString("status"))
        assertEquals("Bus stand", req.getString("pickup"))
    }

    @Test
    fun donorSetsLastDonationDate() = runBlocking {
        val uid = srv.signIn("rahim@example.com")
        val day = Rules.todayUtcMidnight() - 10 * 86_400_000L
        val error = mutableStateOf<String?>(null)
        var saved: Long? = null
        saveDonationDate(mutableStateOf(false), error, day, mutableStateOf(true)) { saved = it }
        assertNull(error.value)
        assertEquals(day, saved)
        assertEquals(day, ProfileRepository.load(uid)!!.lastDonationMillis)
    }

    @Test
    fun pauseAndReactivate() = runBlocking {
        srv.signIn("rahim@example.com")
        AccountApi.deactivate()
        try {
            CorrectionRequests.mine()
            fail("a paused account is refused")
        } catch (e: ServerError) {
            assertEquals("account_deactivated", e.code)
        }
        assertTrue(AccountState.blocked(true, AccountState.info.value))
        AccountState.afterReactivate(AccountApi.reactivate())
        assertFalse(AccountState.blocked(true, AccountState.info.value))
        assertNull(CorrectionRequests.mine())
    }

    @Test
    fun deleteAccountSchedulesDeletion() = runBlocking {
        srv.signIn("rahim@example.com")
        assertFalse(AccountApi.deletePreview().blocked)
        val at = AccountApi.deleteAccount()!!
        assertEquals(AccountState.DELETE_GRACE_DAYS.toLong(), (at - System.currentTimeMillis() + 60_000) / 86_400_000L)
    }

    @Test
    fun healthConsent() = runBlocking {
        srv.signIn("rahim@example.com")
        assertTrue(HealthConsent.load().let { it.ask && it.text.withdrawButton.isNotBlank() })
        assertTrue(HealthConsent.grant().needed.isEmpty())
        assertEquals(HealthConsent.SCOPES, HealthConsent.withdraw().needed)
    }

    @Test
    fun correctionRequest() = runBlocking {
        srv.signIn("rahim@example.com")
        CorrectionRequests.create(1_700_000_000_000L, "I gave at a camp")
        assertEquals("pending", CorrectionRequests.mine()!!.status)
        // A second request waits for the first.
        try {
            CorrectionRequests.create(null, "")
            fail("only one request at a time")
        } catch (e: ServerError) {
            assertEquals("already_pending", e.code)
        }
    }
}
