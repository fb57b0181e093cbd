package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.doctor.Weekdays

/** Label of one reminder slot: the formatted time at [index]. */
@Composable
private fun RowScope.WeekdayText(times: SnapshotStateList<String>, index: Int) { Text(Weekdays.time(times[index])) }
