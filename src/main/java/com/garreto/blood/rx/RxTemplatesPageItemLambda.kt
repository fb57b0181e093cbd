/*
 * Loads the template list for a practice type into remembered state and shows it in a lazy column.
 * The column's first item reports loading, a load failure with retry, or the intro, and one row
 * per template follows it. A LaunchedEffect keyed on a counter does the load, and the retry
 * callback bumps that counter to run it again. Deleting goes through a confirmation dialog driven
 * by the deleting state, and the list RxTplApi.delete returns replaces the whole shown list.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The first item of the template page: loading, the load failure with retry, or the intro; then the page's messages. */
internal class RxTemplatesPageItemLambda(
  private val cs: ColorScheme,
  private val mode: Practice.RxMode,
  private val listDelegate: MutableState<RxTplList?>,
  private val loadErrDelegate: MutableState<String?>,
  private val reloadDelegate: MutableIntState,
  private val errorMsgDelegate: MutableState<String?>,
  private val infoMsgDelegate: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    val list = this.listDelegate.value
    // There are three states: loading (no list and no error), load failed (no list, error set),
    // and loaded.
    if (list == null && this.loadErrDelegate.value == null) {
      LoadingBox()
    } else if (list == null) {
      val reload = this.reloadDelegate
      // remember has no keys, so the retry lambda is built once and keeps this MutableIntState.
      // The page remembers the same instance for its lifetime. While a retry runs, the failure row
      // stays shown, because loadErr is cleared only on success.
      LoadFailedRow(this.loadErrDelegate.value, remember { { incrementReload(reload) } })
    } else {
      if (list.items.isEmpty()) {
        Text(RxTplText.empty(), Modifier.testTag("tpl_empty"), color = this.cs.onSurfaceVariant, fontSize = 13.sp, lineHeight = 21.sp)
      } else {
        // Passes the count with list.max, for example 3 items against a max of 10, for the intro
        // text.
        Text(RxTplText.pageIntro(this.mode, list.items.size, list.max), Modifier.testTag("tpl_intro"), color = this.cs.onSurfaceVariant, fontSize = 13.sp, lineHeight = 21.sp)
      }
    }
    // Action messages sit in this first item, so they show under whichever of the three states is
    // current.
    ErrorText(this.errorMsgDelegate.value)
    InfoText(this.infoMsgDelegate.value)
  }

  companion object {
    private fun incrementReload(reload: MutableIntState) {
      // For example, 2 becomes 3. The new value is a fresh LaunchedEffect key, so the page calls
      // RxTplApi.list() again.
      reload.intValue = reload.intValue + 1
    }
  }
}

/** The doctor's template library for a practice of [type]: each template's summary, and deleting one. */
@Composable
fun RxTemplatesPage(type: String) {
  val cs = MaterialTheme.colorScheme
  val mode = Practice.rxMode(type, null)
  val scope = rememberCoroutineScope()
  // null means not loaded yet. Together with loadErr it drives the header's three states.
  val list = remember { mutableStateOf<RxTplList?>(null) }
  val loadErr = remember { mutableStateOf<String?>(null) }
  val reload = remember { mutableIntStateOf(0) }
  val errorMsg = remember { mutableStateOf<String?>(null) }
  val infoMsg = remember { mutableStateOf<String?>(null) }
  // A non-null value shows the delete confirmation for that template.
  val deleting = remember { mutableStateOf<RxTpl?>(null) }
  val busy = remember { mutableStateOf(false) }
  // Rename state is only handed on to the item rows.
  val renaming = remember { mutableStateOf<String?>(null) }
  val newName = remember { mutableStateOf("") }
  val renameError = remember { mutableStateOf<String?>(null) }
  // Runs on first composition and whenever reload changes. A load still running for the old key is
  // cancelled.
  LaunchedEffect(reload.intValue) {
    try {
      list.value = RxTplApi.list()
      // A success clears any earlier failure, which moves the header from the failure row to the
      // list.
      loadErr.value = null
    } catch (e: Throwable) {
      // Cancellation from leaving composition or a key change must propagate. A timeout is also a
      // CancellationException, but it is shown as a load error instead.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      loadErr.value = e.userText()
    }
  }
  LazyColumn(Modifier.fillMaxSize().testTag("tpl_page"), contentPadding = PaddingValues(16.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // The header object is rebuilt each time this content runs, and it reads the state values only
    // when invoked.
    item { RxTemplatesPageItemLambda(cs, mode, list, loadErr, reload, errorMsg, infoMsg)(this) }
    // Empty while loading or after a failure, so only the header item shows.
    val shown = list.value?.items.orEmpty()
    // Rows are keyed by template id, so the ids must be unique or LazyColumn throws. The keys let
    // rows keep their state when a delete shifts positions.
    items(shown.size, key = { shown[it].id }) { i ->
      RxTemplatesItemContent(shown, cs, renaming, newName, renameError, scope, busy, list, infoMsg, mode == Practice.RxMode.PHYSIO, deleting)(this, i)
    }
  }
  // The dialog shows while deleting holds a template. Dismissing it just clears that state.
  deleting.value?.let { t ->
    RxAskDelete(RxTplText.deleteTitle(t.name), RxTplText.deleteText(), busy.value, { deleting.value = null }) {
      // Uses the page's remembered scope, so the request is cancelled if the page leaves
      // composition.
      scope.launch {
        busy.value = true
        // Only the error from an earlier attempt is cleared. infoMsg is left as it is.
        errorMsg.value = null
        try {
          // The delete call returns the remaining list, which replaces the shown one without a
          // reload.
          list.value = RxTplApi.delete(t.id)
          infoMsg.value = RxTplText.deleted()
        } catch (e: Throwable) {
          if (e is CancellationException && e !is TimeoutCancellationException) throw e
          errorMsg.value = e.userText()
        } finally {
          busy.value = false
          deleting.value = null
        }
      }
    }
  }
}
