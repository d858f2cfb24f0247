/*
 * Shows the scan history as a modal bottom sheet: entries from the state's history flow are
 * grouped by calendar day, and each day gets a friendly heading above one row per entry. Each row
 * shows the entry's time on the left and its title on the right. The sheet is composed only while
 * visible is true. Dismissing it writes false to state.showingHistory, so the caller is expected
 * to pass that flag back in as visible. formatFriendly turns a day into "Today", "Yesterday" or a
 * localized medium date.
 */
package com.elnofen.qrtile.views

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.elnofen.qrtile.R
import com.elnofen.qrtile.vm.IState
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryDialog(state: IState, visible: Boolean)  {
    // Passing true skips the partly expanded stop, so the sheet opens at full height.
    val sheetState = rememberModalBottomSheetState(true)

    if (visible) {
        // Swiping down or tapping the scrim clears the shared flag rather than a local one, so
        // whatever reads showingHistory stops passing visible.
        ModalBottomSheet(onDismissRequest = {state.showingHistory.value = false }, sheetState = sheetState, containerColor = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(bottom = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Stays null until the flow emits, and the null checks below then render an empty
                // sheet rather than an empty-history message.
                val items by state.history.collectAsState(null)

                // Entries grouped by calendar day, oldest day first
                val groupedItems by remember { derivedStateOf {
                    // Each pair's time is cut to midnight in its own zone, which becomes the map
                    // key; groupBy keeps the flow's order of entries within a day. Because
                    // derivedStateOf reads items, the grouping is redone whenever the flow emits,
                    // without a remember key.
                    items?.groupBy { (_, time) ->
                        time.truncatedTo(ChronoUnit.DAYS)
                    }?.toSortedMap()
                } }
                // Swaps the whole list with an animation whenever the grouped map is no longer
                // equal to the previous one, such as after a new scan.
                AnimatedContent(groupedItems) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        it?.forEach { (date, entries) ->
                            Text(
                                text = date.formatFriendly(), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(
                                    top = 10.dp,
                                    bottom = 2.dp,
                                    start = 10.dp,
                                    end = 10.dp
                                )
                            )
                            // IntrinsicSize.Max sets the row's height to its taller column, which
                            // lets both fillMaxHeight columns match, so a long title still gets a
                            // time cell of the same height.
                            entries.forEachIndexed { ix, entry ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(10.dp, vertical = 4.dp)
                                        .clip(MaterialTheme.shapes.large).height(IntrinsicSize.Max),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The small shape's top-start corner size is applied to all
                                    // four corners of a medium-shape copy, so the time cell has
                                    // tighter corners than the title cell next to it.
                                    val roundedSide = MaterialTheme.shapes.small.topStart
                                    // This column has no width modifier, so it wraps the time
                                    // text. The title column after it fills whatever width is
                                    // left.
                                    Column(
                                        modifier = Modifier.clip(
                                            MaterialTheme.shapes.medium.copy(
                                                roundedSide,
                                                roundedSide,
                                                roundedSide,
                                                roundedSide
                                            )
                                        ).fillMaxHeight()
                                            .background(MaterialTheme.colorScheme.secondary),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // A fixed 24-hour pattern is used, whatever the device
                                        // locale.
                                        Text(
                                            text = entry.second.format(
                                                DateTimeFormatter.ofPattern(
                                                    "HH:mm"
                                                )
                                            ),
                                            style = MaterialTheme.typography.bodyMedium,
                                            modifier = Modifier.padding(10.dp)
                                        )
                                    }
                                    Column(
                                        modifier = Modifier.clip(MaterialTheme.shapes.medium).fillMaxWidth()
                                            .fillMaxHeight()
                                            .background(MaterialTheme.colorScheme.surfaceContainer),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // title needs a Context, taken from the composition so it
                                        // can resolve string resources.
                                        Text(
                                            text = entry.first.title(LocalContext.current),
                                            style = MaterialTheme.typography.bodyMedium,
                                            modifier = Modifier.padding(10.dp)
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
}

// A day's heading: "Today", "Yesterday" or the date.
@Composable
fun ZonedDateTime.formatFriendly(): String {
    // Today is taken in the value's own zone, so the comparison matches the day it was grouped
    // under.
    val today = LocalDate.now(zone)
    return when (toLocalDate()) {
        today -> stringResource(R.string.today)
        // Any day older than yesterday falls through to the localized medium date format.
        today.minusDays(1) -> stringResource(R.string.yesterday)
        else -> format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }
}

@Preview
@Composable
fun PreviewHistoryDialog() {
    // visible is true so the preview renders the sheet open, with previewState as its data.
    HistoryDialog(previewState, true)
}
