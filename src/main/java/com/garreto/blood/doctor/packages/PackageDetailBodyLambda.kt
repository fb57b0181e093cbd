/*
 * Renders the body of a package-sale detail card, and the `two` flag switches it between a
 * side-by-side and a stacked layout. A header row shows the patient name (side-by-side only) and
 * the subtitle from PkgLogic.detailSub. It is followed by the add-booking button when `canAdd`,
 * four equal stat boxes, the visits block, the payment block and a refund box. The `errorMsg` and
 * `paying` states are handed to MoneyBlock, so the caller and the payment block share them.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.invoice.Invoice
import kotlinx.coroutines.CoroutineScope

/**
 * 套餐销售详情卡片正文。
 */
internal class PackageDetailBodyLambda(private val two: Boolean, private val canAdd: Boolean, private val onAdd: () -> Unit, private val sale: PkgSale, private val scheme: ColorScheme, private val visitsLoaded: Boolean, private val loadError: String?, private val onRetry: () -> Unit, private val coroutineScope: CoroutineScope, private val errorMsg: MutableState<String?>, private val paying: MutableState<Invoice?>, private val owner: Boolean) {
                @Composable
                operator fun invoke(scope: ColumnScope) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f, true), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            if (two) {
                                // A sale without a patient still gets this title line, showing an
                                // empty string.
                                Text(sale.patient?.name ?: "", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            }
                            // The subtitle is in the header in both layouts, and only the patient
                            // name above it depends on `two`.
                            Text(PkgLogic.detailSub(sale), Modifier.testTag("pkg_detail_sub"), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        }
                        // 双栏布局时，添加预约按钮放在标题行右侧
                        if (two && canAdd) {
                            // In side-by-side mode the button sits at the top right of the header
                            // row, beside the weighted title column.
                            LineButton(PkgText.addBooking(), onAdd, Modifier.testTag("pkg_add_booking"))
                        }
                    }
                    if (!two && canAdd) {
                        // This branch and the one in the header row test opposite values of `two`,
                        // so at most one button tagged "pkg_add_booking" is composed at a time.
                        LineButton(PkgText.addBooking(), onAdd, Modifier.testTag("pkg_add_booking"))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(if (two) 12.dp else 8.dp), verticalAlignment = Alignment.Top) {
                        // The list order fixes the boxes left to right as total, done, booked,
                        // left, and weight 1f gives each box a quarter of the row.
                        for ((title, value) in listOf(PkgText.tTotal() to sale.sessions, PkgText.tDone() to sale.used, PkgText.tBooked() to sale.booked, PkgText.tLeft() to sale.left)) {
                            PkgBox(Modifier.weight(1f, true)) { Lbl(title, value) }
                        }
                    }
                    // Keeping both blocks as lambdas lets the two layouts below place the same
                    // content without repeating the calls. The sessions content is invoked with
                    // this ColumnScope as its receiver.
                    val visitsFolded: @Composable ColumnScope.() -> Unit = { PackageSessionsContent(sale, visitsLoaded, loadError, onRetry, scheme)(this) }
                    val payFolded: @Composable ColumnScope.() -> Unit = { MoneyBlock(sale, coroutineScope, errorMsg, paying) }
                    if (two) {
                        // Both columns carry weight 1f, so visits and payment split the row width
                        // evenly with a 32.dp gap.
                        Row(horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
                            Column(Modifier.weight(1f, true), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                visitsFolded()
                            }
                            Column(Modifier.weight(1f, true), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                payFolded()
                            }
                        }
                    } else {
                        // In stacked mode the visits block comes first and the payment block sits
                        // under it.
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                            visitsFolded()
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                            payFolded()
                        }
                    }
                    // The refund box comes last in both layouts, and `owner` is passed through
                    // unchanged.
                    PkgBox(Modifier.testTag("pkg_refund")) { RefundSection(sale, owner) }
                }
    }
