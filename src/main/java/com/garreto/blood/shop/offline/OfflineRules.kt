package com.garreto.blood.shop.offline

import com.garreto.blood.core.Money
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Çevrimdışı mağaza — saf iş kuralları.
 */
object OfflineRules {

    const val BATCH = 100

    const val MAX_LINES = 100

    /** Çevrimdışı kayıt türleri. */
    val KINDS: List<String> = listOf("pharmacy", "lab", "chamber")

    /** Her tür için izin verilen işlem tipleri. */
    val TYPES: Map<String, Set<String>> = mapOf(
        "pharmacy" to setOf("sale", "purchase", "adjust", "pay", "void"),
        "lab" to setOf("lab_bill", "pay", "void"),
        "chamber" to setOf("fee", "pay", "void", "checkin", "walkin"),
    )

    /** Fatura no biçimi: "D<seri>-<6 haneli sıra>". */
    val NO_RE = Regex("^D([1-9][0-9]?)-([0-9]{6})$")

    /** Bir ya da daha çok boşluk karakteri. */
    private val SPACES = Regex("\\s+")

    /** 30 gün. */
    const val KEEP_MS: Long = 30L * 86_400_000

    /** 45 gün. */
    const val KEEP_SRV_MS: Long = 45L * 86_400_000

    /** 6 gün. */
    const val WARN_MS: Long = 6L * 86_400_000

    /** 7 gün. */
    const val GRACE_MS: Long = 7L * 86_400_000

    /** 2 saat. */
    const val OWN_VOID_MS: Long = 2L * 3_600_000

    /** 24 saat. */
    const val PENDING_TELL_MS: Long = 24L * 3_600_000

    /** 10 dakika. */
    const val SKEW_MS: Long = 10L * 60_000
    const val SKEW_STEP_MS: Long = 60_000
    const val DAY_MS: Long = 86_400_000

    /** Fatura no'daki sıra hanesi sayısı. */
    const val NO_DIGITS = 6

    const val STOCK_MODE_KEY = "stock_mode"

    /** Karışabilen 0, 1, I ve O karakterleri yok; 32 karakter. */
    private const val ALPHA = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

    private val rnd = java.security.SecureRandom()

    /** Gün anahtarı (Asia/Dhaka saat dilimi). */
    fun day(t: Long): String {
        // Each call builds its own formatter because SimpleDateFormat is not thread-safe.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("Asia/Dhaka")
        }
        return fmt.format(Date(t))
    }

    /** Gün anahtarı (UTC). */
    fun dayOfUtcMidnight(t: Long): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return fmt.format(Date(t))
    }

    fun phoneOk(p: String): Boolean =
        Pattern.compile("^\\+?[0-9]{5,15}\$").matcher(p).matches()

    /**
     * SKT ayının son gününe (UTC) kalan gün sayısı; gün kısmı yok sayılır.
     * Tanınmayan SKT ya da bugün tarihinde null.
     */
    fun daysToExpiry(expiry: String, today: String): Long? {
        // The day part is optional and ignored, and the month must have two digits.
        val m = Pattern.compile("^(\\d{4})-(\\d{2})(-\\d{2})?$").matcher(expiry.trim())
        if (!m.matches()) return null
        val y = m.group(1)!!.toInt()
        val mo = m.group(2)!!.toInt()
        if (mo !in 1..12) return null
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Clearing first zeroes the time fields, so the end of the month is exactly UTC midnight
        // and not the current time of day.
        cal.clear()
        cal.set(y, mo - 1, 1)
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        val endMs = cal.timeInMillis
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val todayMs = try {
            fmt.parse(today)!!.time
        } catch (e: Throwable) {
            // Other cancellations propagate, but a coroutine timeout falls through to null like an
            // unparseable date.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        } ?: return null
        // Both values are UTC midnights, so the division is exact. The expiry day itself gives 0
        // and the day after gives -1.
        return (endMs - todayMs) / DAY_MS
    }

    /** SKT dolmuş mu (tarih tanınmazsa dolmamış sayılır). */
    fun expired(expiry: String, today: String): Boolean = (daysToExpiry(expiry, today) ?: 1L) < 0

    /**
     * Dolmuş partilerin toplam miktarı, 0 ile stok arasına sıkıştırılıp 3 haneye yuvarlanır.
     * Parti listesi yoksa null.
     */
    fun expiredUnits(lots: List<OffLot>?, stock: Double, today: String): Double? {
        if (lots == null) return null
        val sum = lots.filter { expired(it.expiry, today) }.sumOf { it.qty }
        // The sum is capped at the stock, and negative stock counts as 0. For example, expired
        // lots of 5.0 with stock 3.2 give 3.2.
        return Math.round(min(max(0.0, stock), sum) * 1000) / 1000.0
    }

    /** İndirim oranı; tutar pozitif değilse 0. */
    fun discShare(amt: Double, giveBack: Double): Double = if (amt > 0) giveBack / amt else 0.0

    /** Liste fiyatından indirim yüzdesi (2 ondalık); liste fiyatı pozitif değilse 0. */
    fun offListShare(list: Double, net: Double): Double {
        val l = Money.dec(OffMoney.r2(list))
        if (l.signum() <= 0) return 0.0
        val n = Money.dec(OffMoney.r2(net))
        // A net above the list price gives 0. For example, list 200 and net 150 give 25.00.
        return (l - n).max(BigDecimal.ZERO)
            .multiply(BigDecimal(100))
            .divide(l, 2, RoundingMode.HALF_UP)
            .toDouble()
    }

    /** [offListShare]'ün yukarı yuvarlanmış, 0..100 sınırına kenetlenmiş yüzdesi. */
    fun offListPct(list: Double, net: Double): Int = ceil(offListShare(list, net) - 1e-9).toInt().coerceIn(0, 100)

    /** SKT'ye 0 ile 29 gün arası kaldıysa true; tanınmayan tarih yakın sayılmaz. */
    fun nearExpiry(expiry: String, today: String): Boolean {
        // An unknown date maps to 999 and an expired one is negative, so neither counts as near.
        val d = daysToExpiry(expiry, today) ?: 999L
        return d in 0 until 30
    }

    /** Gelmedi işaretli, giriş yapılmamış ve ücret no'su olmayan randevu. */
    fun gone(a: OffAppt): Boolean = a.status == "no_show" && !a.checkedIn && a.feeNo.isBlank()

    /** Tahlil adı anahtarı: kırpılmış, boşlukları teklenmiş, küçük harf. */
    fun labNameKey(name: String): String = name.trim().replace(SPACES, " ").lowercase()

    /** Seri ve sıradan fatura no'su üretir. */
    fun no(series: String, seq: Int): String = series + "-" + seq.toString().padStart(NO_DIGITS, '0')

    /** Fatura no'sundaki sıra; seri dışı ya da bozuk no ⇒ null. */
    fun seqOf(no: String, series: String): Int? {
        val m = NO_RE.matchEntire(no) ?: return null
        // The trailing hyphen keeps series "D1" from matching "D12-000001".
        if (!no.startsWith("$series-")) return null
        // Six digits always fit an Int, so this is never null once the regex has matched.
        return m.groupValues[2].toIntOrNull()
    }

    /** Bangladeş cep numarası denetimi; rakam dışı karakterler atılır, 880 ön eki 0'a indirgenir. */
    fun mobileOk(s: String): Boolean {
        val sb = StringBuilder()
        for (ch in s) if (ch.isDigit()) sb.append(ch)
        var p = sb.toString()
        p = when {
            // Dropping only two digits keeps the trailing 0 of 880, so "8801712345678" becomes
            // "01712345678".
            p.startsWith("880") -> p.substring(2)
            p.startsWith("0") -> p
            else -> "0$p"
        }
        return Pattern.compile("^01[3-9]\\d{8}\$|^0120000\\d{4}\$").matcher(p).matches()
    }

    /** [ALPHA] içinden rastgele kod. */
    fun randomCode(len: Int): String {
        val b = ByteArray(len)
        rnd.nextBytes(b)
        val chars = CharArray(len)
        // ALPHA has 32 characters, which divides 256 evenly, so the modulo keeps every character
        // equally likely.
        for (i in 0 until len) chars[i] = ALPHA[(b[i].toInt() and 0xFF) % ALPHA.length]
        return String(chars)
    }
}
