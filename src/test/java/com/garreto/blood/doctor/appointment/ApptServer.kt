package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

const val DAY = 86_400_000L

/** The in-process stub server for the appointment and package tests, signing in through ServerApi. */
class ApptServer : ExternalResource() {
    private val printed = ByteArrayOutputStream()
    val server = StubServer(PrintStream(printed, true))

    override fun before() {
        System.setProperty("lifolo.server", server.start(0))
        FirebaseAuth.getInstance().signOut()
    }

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("lifolo.server")
        server.stop()
    }

    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String = runBlocking {
        FirebaseAuth.getInstance().signOut()
        ServerApi.sendLoginCode(email)
        val code = Regex("Login code for $email: (\\d{6})").findAll(printed.toString()).last().groupValues[1]
        val uid = FirebaseAuth.getInstance().signInWithCustomToken(ServerApi.verifyLoginCode(email, code)).await().user!!.uid
        server.state.users.getValue(uid).profile.put("name", email.substringBefore('@').replaceFirstChar { it.uppercase() })
        uid
    }

    /** A chamber of its own, open every day, that takes bookings. */
    fun chamber(name: String = "Popular Chamber", fee: String = "500"): Chamber =
        Chamber.customNew("ঢাকা").copy(hospitalName = name, address = "House 5, Road 2", fee = fee, days = (0..6).toList(), start = "17:00", end = "21:00")

    /** The signed-in doctor lists [chambers] and takes bookings; answers their provider card. */
    fun listDoctor(vararg chambers: Chamber): Provider = runBlocking {
        Appointments.save(true, true, listOf("medicine"), chambers.toList(), null)
        Appointments.mine()!!
    }

    /** The signed-in patient finds the doctor [uid] in the directory. */
    fun find(uid: String): Provider = runBlocking { Appointments.providers("doctor", CareFilter()).single { it.uid == uid } }

    fun tomorrow() = Rules.todayUtcMidnight() + DAY
}
