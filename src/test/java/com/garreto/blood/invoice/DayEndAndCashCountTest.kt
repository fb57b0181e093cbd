package com.garreto.blood.invoice

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.UUID

/** Day end and cash count: the day's sums, the month's CSV, and a drawer counted against the book. */
@RunWith(AndroidJUnit4::class)
class DayEndAndCashCountTest {
    @get:Rule val money = MoneyServer()

    private fun line(name: String, price: Double) = InvLine(name, 1.0, "", price, 0.0, price)

    @Test
    fun dayEndAndCashCount() = runBlocking {
        val lab = money.signIn("lab@example.com")
        InvoiceApi.labBill(null, listOf(line("CBC", 400.0)), "Rahim", "", emptyList(), 0.0, null, "cash")
        val due = InvoiceApi.labBill(null, listOf(line("Lipid", 600.0)), "Karim", "", emptyList(), 0.0, 100.0, "cash")
        InvoiceApi.void(due.id, "mistake", "wrong patient", refund = 100.0)

        val today = DayEndApi.summary("lab", lab, DayEndApi.dayKey(0))
        assertEquals(1, today.receipts)
        assertEquals(400.0, today.total, 0.001)
        assertEquals(1, today.voids.size)

        val (csv, file, rows) = DayEndApi.exportCsv("lab", lab, InvoiceMonths.current())
        assertEquals(2, rows)
        assertTrue(file.endsWith(".csv"))
        assertTrue(csv.startsWith("\uFEFF") && csv.contains("Karim"))

        // 500 cash came in and 100 went back: the book expects 400; 390 counted is 10 short.
        val expected = CashCountApi.expected("lab", lab, CashCountApi.DAY)
        assertEquals(400.0, expected.expected, 0.001)
        val opKey = UUID.randomUUID().toString()
        val count = CashCountApi.add("lab", lab, CashCountApi.DAY, 390.0, null, "evening", opKey)
        assertEquals(-10.0, count.diff, 0.001)
        // A retried save with the same op key is the same count, not a second one.
        assertEquals(count.id, CashCountApi.add("lab", lab, CashCountApi.DAY, 390.0, null, "evening", opKey).id)
        assertEquals(CashMath.Diff.SHORT, CashMath.kind(count.diff))
        assertEquals(listOf(count.id), CashCountApi.list("lab", lab, DayEndApi.dayKey(0)).map { it.id })
    }

    @Test
    fun cashDifferencesAreExact() {
        // Plain doubles would give -199.60000000000002.
        assertEquals(-199.6, CashMath.diff(400.3, 500.1, 99.8), 0.0)
        assertEquals(CashMath.Diff.SHORT, CashMath.kind(-0.01))
        assertEquals(CashMath.Diff.MATCH, CashMath.kind(0.004))
    }
}
