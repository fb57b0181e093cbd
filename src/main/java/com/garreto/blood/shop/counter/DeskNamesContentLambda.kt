/*
 * Draws the people screen for one desk from fixed constructor data: a scrolling column with the
 * desk header, a heading, the error note, and either an empty-list message or one clickable card
 * per person. The class implements the composable no-argument function type, so invoking it emits
 * the UI. The only output is a call to onPick with a person's staffId. Owner cards show the owner
 * label as the title and the person's name as the subtitle. Other cards show the name as the title
 * and a set name taken from StaffWords.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.StaffWords

/**
 * Each invocation reads only the constructor values, so showing changed people or a changed note
 * takes a new instance.
 */
private class DeskNamesContentLambda(
    private val device: DeskDevice,
    private val note: String,
    private val people: List<DeskPerson>,
    private val scheme: ColorScheme,
    private val onPick: (String) -> Unit,
) : @Composable () -> Unit {
    /** Lists the people of this desk as cards; pressing a card passes that
     *  person's staff id to [onPick]. Blocked people get a badge. */
    @Composable
    override fun invoke() {
        // The outer column fills the screen and scrolls, so a long list stays reachable;
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header sits outside the width-capped column below, so it is not limited to
            // 560dp.
            DeskHead(device)
            // widthIn before fillMaxWidth caps the fill: on a 400dp-wide screen the column is
            // 400dp, on an 800dp screen it is 560dp. The 10dp spacing applies between every child,
            // the error text included.
            Column(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = DeskText.who(),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                // The note is passed on every composition; whether a blank note takes up space is
                // decided inside ErrorText.
                ErrorText(note)
                // For an empty list only the message and hint appear, because the loop below then
                // adds nothing.
                if (people.isEmpty()) {
                    Text(
                        text = DeskText.noPeople(),
                        modifier = Modifier.testTag("desk_no_people"),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    SmallNote(DeskText.noPeopleHint())
                }
                for (person in people) {
                    // Each click lambda captures its own person, so a press reports that card's
                    // staffId. The tag includes the staffId, so tags are distinct only if staff
                    // ids are.
                    Card(
                        onClick = { onPick(person.staffId) },
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = 64.dp)
                            .testTag("desk_person_${person.staffId}"),
                        colors = CardDefaults.cardColors(
                            containerColor = scheme.surfaceContainerLow,
                        ),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The initial is built from the same text as the title, so owner cards
                            // derive it from the owner label, not from the name.
                            Initial(if (person.owner) DeskText.ownerLabel() else person.name)
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the text column all remaining row width, which
                            // pushes the blocked badge to the right edge.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(
                                    text = if (person.owner) DeskText.ownerLabel() else person.name,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                val subtitle = if (person.owner) {
                                    person.name
                                } else {
                                    // The set name depends on both the device kind and the
                                    // person's set.
                                    StaffWords.setName(device.kind, person.set)
                                }
                                Text(
                                    text = subtitle,
                                    color = scheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                if (person.blocked) {
                                    val who = if (person.owner) {
                                        // A blank owner name falls back to the owner label so the
                                        // blocked line names someone; a non-owner's name is used
                                        // as is, even if blank.
                                        person.name.ifBlank { DeskText.ownerLabel() }
                                    } else {
                                        person.name
                                    }
                                    Text(
                                        text = DeskText.blocked(who),
                                        color = scheme.error,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            // The badge and its 8dp gap are added only for blocked people; every
                            // badge shares the tag "desk_blocked", so a test may find several.
                            if (person.blocked) {
                                Spacer(Modifier.width(8.dp))
                                Surface(
                                    modifier = Modifier.testTag("desk_blocked"),
                                    shape = CircleShape,
                                    color = scheme.errorContainer,
                                ) {
                                    Text(
                                        text = DeskText.blockedTag(),
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                        color = scheme.onErrorContainer,
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
