/*
 * Shows tab titles in a horizontally scrolling row and reports taps by tab value. It converts
 * between tab values and tab positions internally.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * Scrollable row of tab titles. tabs holds tab values (-1 for "全部", else a playlist index);
 * selected is a tab value, not a position.
 */
@Composable
fun HorizontalTabView(
    tabs: List<Int>,
    selected: Int,
    tabTitle: (Int) -> String,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // indexOf returns -1 when selected is not in tabs, and coerceAtLeast(0) then marks the first
    // tab. For example, with tabs [-1, 0, 3], selected 3 gives position 2, while selected 7 gives
    // position 0.
    val selectedIndex = tabs.indexOf(selected).coerceAtLeast(0)
    ScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = modifier,
        containerColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = { positions ->
            if (selectedIndex < positions.size) {
                // The indicator is drawn only when positions has an entry for selectedIndex. This
                // covers an empty tabs list, where the coerced index 0 has no position.
                TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(positions[selectedIndex]), color = lrcBlue)
            }
        },
        divider = {},
    ) {
        // onSelect receives the tab value, never the position, which matches how selected is
        // passed in.
        tabs.forEachIndexed { index, tab ->
            Tab(
                selected = index == selectedIndex,
                onClick = { onSelect(tab) },
                text = {
                    Text(
                        tabTitle(tab),
                        color = if (index == selectedIndex) lrcTextPrimary else lrcTextSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
            )
        }
    }
}
