package com.garreto.blood.blood

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.RequestRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Blood banks and their camps: the owner's listing, stock and low marks, offers on requests, camps. */
@RunWith(AndroidJUnit4::class)
class BloodBankTest {
    @get:Rule val blood = BloodServer()

    private val day = 86_400_000L

    /** The signed-in owner lists a bank; answers it as the owner's own list holds it. */
    private suspend fun listed(name: String, kind: String): BloodBank {
        BloodBanks.save(BloodBank("", name, kind, "01711000004", "Dhaka", null, "Shantinagar", true, "", "", true,
            listOf("whole_blood"), licenseNo = "L-12"))
        return BloodBanks.mine().single { it.name == name }
    }

    @Test
    fun bankStockAndOffers() = runBlocking {
        blood.signIn("bank@example.com", JSONObject().put("name", "Rahim"))
        val bank = listed("Quantum Blood Bank", "private")
        BankCounts.setMarks(bank.id, mapOf("O+" to 5))
        val extras = BankCounts.save(bank.id, emptyMap(), mapOf("O+" to 4, "A+" to 10))!!
        assertEquals("low", extras.stock["O+"])
        assertEquals("have", extras.stock["A+"])
        assertEquals("4", StockLogApi.page(bank.id, null).items.single().changes["O+"])

        // A patient finds the bank by blood group and calls it, then posts a request.
        blood.signIn("mina@example.com", JSONObject().put("name", "Mina"))
        blood.server.state.table("banks").getValue(bank.id).put("stockUpdatedAt", System.currentTimeMillis() - 3 * day)
        val found = BloodBanks.near("Dhaka", null, false, group = "O+").single()
        assertEquals(bank.id, found.id)
        assertTrue(found.extras.stockStale()) // not updated for over two days
        callBloodBank(found)
        val reqId = RequestRepository.create(BloodRequest(requesterName = "Mina", patientGroup = "O+", hospital = "DMCH",
            placeName = "Dhaka", lat = 23.7, lng = 90.4, neededByMillis = Rules.todayUtcMidnight() + day), "01711000001")

        // The bank says it has the blood; the patient sees the answer.
        blood.signIn("bank@example.com")
        val asked = BankOffersApi.near(bank.id).single { it.r.id == reqId }
        assertEquals("low", asked.stock)
        assertEquals("have", bankRequestDetailOfferSuspend(bank.id, asked.r, asked, false).answered)
        val stats = BloodBanks.stats().getJSONArray("items").getJSONObject(0)
        assertEquals(1, stats.getInt("calls"))
        assertEquals(1, stats.getInt("offers"))
        blood.signIn("mina@example.com")
        assertEquals("Quantum Blood Bank", BankOffersApi.ofRequest(reqId).single().name)
    }

    @Test
    fun campsMineAndNear() = runBlocking {
        blood.signIn("club@example.com", JSONObject().put("name", "Sandhani"))
        val club = listed("Sandhani Club", "org")
        val camp = CampsApi.save(null, club.id, Rules.todayUtcMidnight() + 2 * day, "09:00", "14:00",
            "TSC, Dhaka University", "Dhaka", null, listOf("O+", "A+"), "")
        // Groups keep the app's own order.
        assertEquals(listOf("A+", "O+"), camp.groups)
        assertEquals(camp.id, CampsApi.mine(club.id).first.single().id)

        blood.signIn("rafi@example.com", JSONObject().put("name", "Rafi").put("bloodGroup", "O+"))
        val near = CampsApi.near(23.73, 90.39).single()
        assertEquals("Sandhani Club", near.bankName)
        assertTrue(CampsApi.going(near.id, true))
        blood.signIn("club@example.com")
        assertEquals(1, CampsApi.mine(club.id).first.single().goingCount)
    }
}
