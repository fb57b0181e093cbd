/*
 * Builds the form for asking a home-care professional for a visit. It shows a header with the
 * pro's avatar, profession and places, then day chips, a time choice with the pro's hours for that
 * weekday, district and area selects, a service checklist, a price summary, patient fields, a
 * payment line and a send button. Every input lives in a MutableState passed to the constructor,
 * so the composable only reads and writes those holders and recomposes when they change. Child
 * pieces such as the day chips, service list, summary and button label get the same holders. Send
 * hands all of them, with scope, context and onSent, to sendHomeRequest.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlin.math.min

internal class HomeRequestScreen3(
  private val nameDelegate: MutableState<String>,
  private val addressDelegate: MutableState<String>,
  private val phoneDelegate: MutableState<String>,
  private val noteDelegate: MutableState<String>,
  private val p: HomePro,
  private val picked: List<Pair<*, *>>,
  private val allPriced: Boolean,
  private val total: Double,
  private val dayDelegate: MutableState<Long?>,
  private val timeDelegate: MutableState<String?>,
  private val districtDelegate: MutableState<String?>,
  private val upazilaIdDelegate: MutableState<Int?>,
  private val chosenDelegate: MutableState<List<String>>,
  private val scope: CoroutineScope,
  private val context: Context,
  private val onSent: (HomeBooking) -> Unit,
  private val ups: List<Upazila>,
  private val days: List<Long>,
  private val wdOf: (Long) -> Int,
  private val otherOnDelegate: MutableState<Boolean>,
  private val pickOtherDelegate: MutableState<Boolean>,
  private val options: List<String>,
  private val districts: List<String>,
  private val areas: List<Upazila>,
  private val services: List<Pair<String, Double?>>,
  private val sum: Double,
  private val night: Boolean,
  private val errDelegate: MutableState<String?>,
  private val busyDelegate: MutableState<Boolean>,
) {
  /**
   * Lays the form out inside the caller's column, which supplies the ColumnScope. The order of
   * calls here is the order the sections appear on screen.
   */
  @OptIn(ExperimentalLayoutApi::class)
  @Composable
  fun invoke(column: ColumnScope) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      LetterAvatar(p.name, 52.dp, p.photo)
      Spacer(Modifier.width(12.dp))
      Column {
        Text(p.name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Upazila labels, or the district label when the pro lists no upazilas
        val places = ups.map { it.label }.ifEmpty {
          // If the pro lists no upazilas and the district is blank, the list is empty. The places
          // text then becomes an empty string, and the filter below drops it.
          listOfNotNull(p.district.takeIf { it.isNotBlank() }?.let { Districts.label(it) })
        }
        // Blank parts are removed before joining, so no stray separator is left. For example, a
        // profession of "Nurse" with places "A, B" gives "Nurse · A, B". The same profession with
        // no places gives just "Nurse".
        Text(
          listOf(HomeBookText.profession(p.type), places.joinToString(", "))
            .filter { it.isNotBlank() }
            .joinToString(" \u00b7 "),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 13.sp,
        )
      }
    }
    HomeTitle(HomeBookText.ask(), size = 20)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(HomeBookText.whichDay(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
      FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        // The chips share dayDelegate with the hours line below. They also share the two "other
        // day" flags, so picking a chip updates both sections.
        HomeRequestDaysContent(days, wdOf, otherOnDelegate, dayDelegate, pickOtherDelegate).invoke(this)
      }
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
      HomeSelect(
        HomeBookText.whenTime(),
        timeDelegate.value,
        options,
        { HomeWhen.select(it) },
        { timeDelegate.value = it },
        testTag = "home_time",
      )
      // The hours line appears only when a day is picked and the pro has slots on that weekday.
      // wdOf turns the stored day value into the weekday passed to homeSlots and
      // HomeBookText.hours.
      val day = dayDelegate.value
      val slots = day?.let { homeSlots(p.times, wdOf(it)) }
      if (day != null && !slots.isNullOrEmpty()) {
        Text(
          HomeBookText.hours(wdOf(day), slots),
          Modifier.testTag("home_hours"),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 13.sp,
        )
      }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      HomeSelect(
        HomeBookText.district(),
        districtDelegate.value,
        districts,
        { Districts.label(it) },
        { districtDelegate.value = it },
        Modifier.weight(1f),
        "home_district",
      )
      // The current area is looked up by id in the areas list. If upazilaIdDelegate is null or
      // holds an id not in the list, the select shows nothing chosen.
      HomeSelect(
        HomeBookText.area(),
        areas.firstOrNull { it.id == upazilaIdDelegate.value },
        areas,
        { it.label },
        { upazilaIdDelegate.value = it.id },
        Modifier.weight(1f),
        "home_area",
      )
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(HomeBookText.whichService(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
      HomeCard(padding = 0.dp) {
        HomeServiceRows(services, chosenDelegate)
      }
    }

    HomeBox(Modifier.testTag("home_summary")) {
      HomeTotals(sum, night, p, total, allPriced)
    }

    // The limit applies on every edit, so pasted text longer than 60 characters is cut short
    // rather than refused. The address, phone and note fields below work the same way, with limits
    // of 200, 16 and 300.
    HomeText(HomeBookText.patientName(), nameDelegate.value, { nameDelegate.value = it.take(60) }, "home_name")
    HomeText(
      HomeBookText.address(),
      addressDelegate.value,
      { addressDelegate.value = it.take(200) },
      "home_address",
      lines = 2,
    )
    HomeText(
      HomeBookText.phone(),
      phoneDelegate.value,
      { phoneDelegate.value = it.take(16) },
      "home_phone",
      phone = true,
    )
    HomeText(
      HomeBookText.note(),
      noteDelegate.value,
      { noteDelegate.value = it.take(300) },
      "home_note",
      lines = 2,
    )
    HomeLockLine(HomeBookText.lockForm(p.type))

    // The advance branch is checked first, and a null payAdvance counts as zero. For example, with
    // payAdvance 500 and a total of 300, if every picked service is priced the line shows 300. If
    // any service lacks a price, the full 500 is shown.
    if (p.payMode == "advance" && (p.payAdvance ?: 0.0) > 0.0) {
      // The advance never exceeds the priced total
      val advance = if (picked.isNotEmpty() && allPriced) min(p.payAdvance!!, total) else p.payAdvance!!
      Text(
        HomeBookText.askAdvance(advance),
        Modifier.testTag("home_pay_line"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp,
      )
    } else if (p.payMode == "full" && allPriced && picked.isNotEmpty()) {
      // The full-payment line appears only when services are picked and all of them are priced, so
      // the total shown is complete.
      Text(
        HomeBookText.askFull(total),
        Modifier.testTag("home_pay_line"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp,
      )
    }

    // Shows whatever message errDelegate currently holds.
    ErrorText(errDelegate.value)
    Button(
      onClick = {
        if (!busyDelegate.value) {
          sendHomeRequest(
            scope,
            dayDelegate,
            timeDelegate,
            districtDelegate,
            upazilaIdDelegate,
            phoneDelegate,
            chosenDelegate,
            addressDelegate,
            errDelegate,
            busyDelegate,
            p,
            noteDelegate,
            nameDelegate,
            context,
            onSent,
          )
        }
      },
      modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_send"),
      enabled = !busyDelegate.value,
    ) {
      // The button's content is drawn from busyDelegate, so it changes while a send is under way.
      HomeRequestButtonContent(busyDelegate).invoke(this)
    }
  }
}
