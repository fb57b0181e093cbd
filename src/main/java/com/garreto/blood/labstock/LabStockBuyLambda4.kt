/*
 * Turns one captured MutableState into a no-argument function that passes it to one of thirty
 * handlers across the buy, items, short-use and suppliers code. The handler is chosen by an id
 * given at construction. The state goes through unchanged and uncast, so any handler taking a
 * MutableState fits. Ids 1 through 6 go to handlers in nested classes, and the rest go to
 * top-level ones.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState

/** No-argument lambda capturing one state; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda4`(classId: Int, state: MutableState<*>) : Function0<Any?> {
  /**
   * Ids 0 through 28 map one to one onto handlers; any id outside that range, for example 29 or
   * -1, reaches the last supplier handler rather than failing.
   */
  @JvmField val `$r8$classId`: Int = classId
  /**
   * Shared by every branch: the same state object reaches whichever handler runs, so a change the
   * handler makes is seen by anyone else holding that state.
   */
  @JvmField val `f$0`: MutableState<*> = state

  override fun invoke(): Any? =
    when (`$r8$classId`) {
      0 -> LabStockBuyKt.`$r8$lambda$jCuixSLVULENavwrJWcYrv_4FAk`(`f$0`)
      1 -> `LabStockBuyKt$PurchaseFormDialog$3$1`.`$r8$lambda$ZlHbXwdzyBsmbvR_NE6NhoawFCM`(`f$0`)
      2 -> `LabStockBuyKt$SupplierField$2`.`$r8$lambda$UENrhUMd__5WjHaRI3H60iMA5As`(`f$0`)
      3 -> `LabStockItemsKt$LabStockItemsPage$5`.`$r8$lambda$RZ7GAhOOlN6kJL894ZAqvoYLObc`(`f$0`)
      4 -> `LabStockItemsKt$UseDialog$2$1`.`$r8$lambda$zivHoP1UgrH5YjtDFwBxmTHY30I`(`f$0`)
      5 -> `LabStockShortUseKt$LabStockUsePage$5`.`$r8$lambda$qfWh6KzcdXit_J9p9Sy_oJDabi0`(`f$0`)
      6 -> `LabStockSuppliersKt$LabStockSuppliersPage$5`.`$r8$lambda$Ns4MYWqSs_RQsOeDV8KlfGQs6io`(`f$0`)
      // From here through id 12 the handlers live in the buy code; ids 13 through 24 then go to
      // the items code.
      7 -> LabStockBuyKt.`$r8$lambda$gRy8WacC1YMPzj5CGzHMkBd0IEI`(`f$0`)
      8 -> LabStockBuyKt.`$r8$lambda$VpkKn9j0NMe1eyDgVyQSWnTIsvo`(`f$0`)
      9 -> LabStockBuyKt.`$r8$lambda$KokYrjCFM_GpeOxLI_Aa77LX4Gk`(`f$0`)
      10 -> LabStockBuyKt.`$r8$lambda$l__pQrtg9QDqcEZuLUFbRD9JW8I`(`f$0`)
      11 -> LabStockBuyKt.`$r8$lambda$y2zfFyOKUYW0E7pwb4Qu4ioLzF0`(`f$0`)
      12 -> LabStockBuyKt.`$r8$lambda$kTMYfyY_dNn0yf8jKX4cRrR2m_w`(`f$0`)
      13 -> LabStockItemsKt.`$r8$lambda$_dUeRIRO_0c_6nAVidT3Yyq3elM`(`f$0`)
      14 -> LabStockItemsKt.`$r8$lambda$MWHr6_NH4wfrU_ft6d3QypGJ__A`(`f$0`)
      15 -> LabStockItemsKt.`$r8$lambda$dn4fiEZeAob0WvzFERenWGy7HuQ`(`f$0`)
      16 -> LabStockItemsKt.`$r8$lambda$c1uF9UNLPhIyNJB0yVf0HPXhMhw`(`f$0`)
      17 -> LabStockItemsKt.`$r8$lambda$67WO0GmV6SLaYRrj_PG1qkqi0o8`(`f$0`)
      18 -> LabStockItemsKt.`$r8$lambda$L42_J0saRVIbsYR0AWhmSBewqz0`(`f$0`)
      19 -> LabStockItemsKt.`$r8$lambda$JEhk71B9i167zA4BMtDbm7WDzy4`(`f$0`)
      20 -> LabStockItemsKt.`$r8$lambda$5LIGAQuZHjmMoGHKPhHc06h_2fg`(`f$0`)
      21 -> LabStockItemsKt.`$r8$lambda$iD5zpHjzpKIb_dh0S3fxEzwo9fw`(`f$0`)
      22 -> LabStockItemsKt.`$r8$lambda$SGSt1QFaiWYgxHGAnQw1DR0OPWQ`(`f$0`)
      23 -> LabStockItemsKt.`$r8$lambda$wh4rM8uQEHLj7uo5Q63MAaK_EG4`(`f$0`)
      24 -> LabStockItemsKt.`$r8$lambda$SKqd3lufGCj0KAJPJtNxrgUnhFU`(`f$0`)
      // Ids 25 to 27 go to short-use handlers, while id 28 and the default go to supplier
      // handlers.
      25 -> LabStockShortUseKt.`$r8$lambda$KOOaHwF5oJj5UW6_1qCx6bfDTnM`(`f$0`)
      26 -> LabStockShortUseKt.`$r8$lambda$_fJfpHsd4l65NZ6GuDfZVzFL3tk`(`f$0`)
      27 -> LabStockShortUseKt.`$r8$lambda$8vGgoNHNxed2VBwrp4Fppghr6w8`(`f$0`)
      28 -> LabStockSuppliersKt.`$r8$lambda$UEa5T7Ijhz9QR3SosIg0GXdCqns`(`f$0`)
      else -> LabStockSuppliersKt.`$r8$lambda$sJNGXgi2yixUFTmxyIRf0cOln2E`(`f$0`)
    }
}
