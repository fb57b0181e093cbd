/*
 * Wraps PackageDetail for one sale. It supplies the list items only while `running`, and a reload
 * callback that bumps a shared counter.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 详情整块（运行中时注入列表 items）。
 */
internal class PackagesPaneLambda(private val doctorUid: String, private val owner: Boolean, private val running: Boolean, private val listDelegate: MutableState<PkgList?>, private val reloadDelegate: MutableIntState) {
                @Composable
                operator fun invoke(scope: ColumnScope, sale: PkgSale) {
                    // Items are empty when not running or when no list is loaded yet, so
                    // PackageDetail always gets a non-null list.
                    val items = (if (running) listDelegate.value?.items else null) ?: emptyList()
                    // 递增计数以触发重新加载
                    val onReload = remember {
                        {
                            // The lambda is remembered once but reads intValue when it is called,
                            // so repeated calls keep counting up, for example 3 becomes 4 and then
                            // 5.
                            reloadDelegate.intValue = reloadDelegate.intValue + 1
                        }
                    }
                    PackageDetail(sale, doctorUid, owner, running, items, onReload)
                }
    }
