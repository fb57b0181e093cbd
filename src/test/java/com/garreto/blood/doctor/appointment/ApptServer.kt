package com.garreto.blood.doctor.appointment

import com.garreto.blood.StubServerRule
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking

const val DAY = 86_400_000L

/** The in-process stub server for the appointment and package tests, signing in through ServerApi. */
class ApptServer : StubServerRule() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String): String {
        val uid = login(email)
        server.state.users.getValue(uid).profile.put("name", email.substringBefore('@').replaceFirstChar { it.uppercase() })
        return uid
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

    /** [uid] holds an approved badge of [type], as the admin leaves it. */
    fun badge(uid: String, type: String = "doctor") {
        server.state.table("badges")[uid] = org.json.JSONObject().put("type", type).put("system", "allopathy").put("status", "approved")
    }

    /** The signed-in patient books [p]'s first chamber for [date] with [note]; answers the booking id. */
    fun book(p: Provider, date: Long, note: String = "Fever"): String = runBlocking {
        bookAppointment(mutableStateOf(false), p, p.chambers[0], date, 0, mutableStateOf(note), mutableStateOf(""), false, mutableStateOf(null)) {}
        Appointments.list().first { it.date == date }.id
    }
}
