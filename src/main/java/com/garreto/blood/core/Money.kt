package com.garreto.blood.core

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Exact-decimal money math, so cash balances and receipt totals are exact to
 * the cent.
 */
object Money {
  private val HUNDRED = BigDecimal(100)

  /**
   * NaN and infinities become zero instead of throwing. valueOf takes the double's shortest
   * decimal string, so 0.1 stays 0.1.
   */
  fun dec(d: Double): BigDecimal =
    if (d.isNaN() || d.isInfinite()) BigDecimal.ZERO else BigDecimal.valueOf(d)

  /** Round half-up to 2dp. */
  fun r2(v: BigDecimal): BigDecimal = v.setScale(2, RoundingMode.HALF_UP)
  fun r2(d: Double): Double = r2(dec(d)).toDouble()

  /** Σ money values, summed exactly. */
  fun sum(xs: Iterable<Double>): Double =
    xs.fold(BigDecimal.ZERO) { acc, v -> acc.add(dec(v)) }.toDouble()

  // ── decimal scalar helpers ───────────────────────────────────────────────
  /** Exact a − b. */
  fun minus(a: Double, b: Double): Double = dec(a).subtract(dec(b)).toDouble()
  /** qty × price, rounded half-up to 2dp. */
  fun times(qty: Double, price: Double): Double =
    r2(dec(qty).multiply(dec(price))).toDouble()
  /** Exact round(rate/100 × base, 2). */
  fun pct(base: Double, rate: Double): Double =
    dec(base).multiply(dec(rate)).divide(HUNDRED, 2, RoundingMode.HALF_UP).toDouble()

  /** One bill line: quantity, unit price and discount. */
  data class LineIn(
    val qty: Double,
    val price: Double,
    val disc: Double = 0.0,
    // When set, the per-line discount is qty×unitDisc (capped at the line
    // gross); otherwise `disc` is a fixed per-line amount.
    val unitDisc: Double? = null,
  )

  data class Bill(
    val lines: List<Double>, val gross: Double, val lineDisc: Double,
    val subtotal: Double, val disc: Double, val fees: Double, val total: Double,
  )

  /**
   * Computes a bill: per-line qty×price rounded to cents (negative qty/price
   * floored to 0), line discount capped at the line gross, subtotal = exact sum
   * of the line nets, then the order discount from [disc] (pct clamped at 100),
   * fees (negatives floored to 0, each rounded) added after,
   * total = subtotal − disc + fees.
   */
  fun bill(
    lines: List<LineIn>,
    discType: String?, discValue: Double?,
    fees: List<Double> = emptyList(),
  ): Bill {
    var gross = BigDecimal.ZERO
    var lineDisc = BigDecimal.ZERO
    val lineNets = lines.map { ln ->
      val qty = dec(if (ln.qty < 0) 0.0 else ln.qty)
      val price = dec(if (ln.price < 0) 0.0 else ln.price)
      // Each line is rounded to cents before summing, so the subtotal matches the printed lines.
      val g = r2(qty * price)
      // A per-unit discount is multiplied by the clamped qty and rounded, e.g. qty 3 × 0.335 =
      // 1.005 → 1.01. A fixed disc is floored at 0 and rounded.
      val dRaw = ln.unitDisc?.let { ud -> r2(qty * dec(if (ud < 0) 0.0 else ud)) }
        ?: r2(dec(0.0).let { _ -> (if (ln.disc < 0) dec(0.0) else dec(ln.disc)) })
      // Capping at the line gross keeps every line net at zero or above, so subtotal and total
      // never go negative.
      val d = dRaw.min(g)
      gross = gross.add(g); lineDisc = lineDisc.add(d)
      (g - d)
    }
    val subtotal = lineNets.fold(BigDecimal.ZERO) { a, b -> a + b }
    // The order discount applies only to a positive subtotal with a positive
    // value; pct clamps at 100 (full discount).
    val validDisc = discType != null && discValue != null && discValue > 0 &&
      subtotal.signum() > 0
    val disc = if (!validDisc) BigDecimal.ZERO else {
      val d = disc(subtotal.toDouble(), discType!!,
        if (discType == "pct") minOf(100.0, discValue!!) else discValue!!)
      dec(d)
    }
    val feeTotal = fees.fold(BigDecimal.ZERO) { a, f -> a + r2(dec(if (f < 0) 0.0 else f)) }
    val total = subtotal - disc + feeTotal
    return Bill(lineNets.map { it.toDouble() }, gross.toDouble(), lineDisc.toDouble(),
      subtotal.toDouble(), disc.toDouble(), feeTotal.toDouble(), total.toDouble())
  }

  /**
   * Order discount on [total]: `value`% of it (pct, rounded half-up to 2dp) or
   * the rounded fixed value. Always a non-negative amount in [0, total].
   */
  fun disc(total: Double, type: String, value: Double): Double {
    val t = dec(total)
    val raw = if (type == "pct") {
      // Rounded once after the division, e.g. 19.99 × 15 / 100 = 2.9985 → 3.00.
      dec(total).multiply(dec(value)).divide(HUNDRED, 2, RoundingMode.HALF_UP)
    } else r2(dec(value))
    // A fixed value above the total yields the total. A negative total yields 0.
    return raw.min(t).max(BigDecimal.ZERO).toDouble()
  }

  /**
   * When [bill] is below a positive [due], scales [paid] down by bill/due (the
   * reduction rounded half-up to 2dp); otherwise [paid] is returned unchanged.
   */
  fun back(paid: Double, due: Double, bill: Double): Double {
    val paidD = dec(paid); val dueD = dec(due); val billD = dec(bill)
    if (dueD.signum() <= 0 || billD >= dueD) return paid
    // A non-positive bill leaves nothing to pay.
    if (billD.signum() <= 0) return 0.0
    val remaining = dueD.subtract(billD)
    // Proportional reduction, e.g. paid 50, due 100, bill 80: excess = 50×20/100 = 10.00, so 40.00
    // is returned.
    val excess = paidD.multiply(remaining).divide(dueD, 2, RoundingMode.HALF_UP)
    return paidD.subtract(excess).toDouble()
  }

  /**
   * Splits a tendered amount against [total]: `paid` = tendered clamped to
   * [0, total], `change` = the excess over total, `due` = total − paid, and
   * `send` = paid when it doesn't cover the total (null otherwise). Without a
   * tendered amount the whole total counts as paid.
   */
  fun change(total: Double, tendered: Double?): Change {
    val totalD = r2(dec(total))
    // A NaN tender is treated the same as no tender.
    if (tendered == null || tendered.isNaN()) {
      return Change(totalD.toDouble(), 0.0, 0.0, null)
    }
    // paid/due are computed in cents (r2).
    val tenderedD = r2(dec(tendered))
    // Clamp to the owed total first so an over-tender never inflates the paid
    // figure.
    val paid = tenderedD.min(totalD).max(BigDecimal.ZERO)
    // Uses the rounded tender, e.g. total 19.99 with 20 tendered gives 0.01.
    val change = tenderedD.subtract(totalD).max(BigDecimal.ZERO)
    val due = totalD.subtract(paid)
    val send = if (paid >= totalD) null else paid
    return Change(paid.toDouble(), change.toDouble(), due.toDouble(), send?.toDouble())
  }

  data class Change(val paid: Double, val change: Double, val due: Double, val send: Double?)
}
