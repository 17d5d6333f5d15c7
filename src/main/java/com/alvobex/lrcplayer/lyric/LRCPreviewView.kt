/*
 * Lists lyric lines and follows playback. Whenever currentIndex or the list changes, an effect
 * scrolls so the current line sits near the top. Each row is one selectable target that reports
 * its line and index. The current row is bold, blue and at the configured size; the other rows are
 * smaller and grey. A note, if present, appears in yellow under the text, and one fixed item
 * closes the list.
 */
package com.alvobex.lrcplayer.lyric

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * 全屏播放器中的歌词列表：当前行高亮并保持在可见区域，点击一行交给 [onLyricClick]。
 * 字号取自 fontSize 设置（12...60，无法解析时为 30），其余行按 0.75 倍显示。
 */
@Composable
fun LRCPreviewView(
    lyrics: List<LyricLine>,
    currentIndex: Int,
    onLyricClick: (LyricLine, Int) -> Unit,
    configManager: ConfigManager,
    modifier: Modifier = Modifier
) {
    // The setting is held as a string, so it is parsed again on each recomposition.
    val fontSizeStr by configManager.fontSize.collectAsState()
    // Worked cases: "80" clamps to 60, "abc" falls back to 30 and "10" rises to 12. Other lines
    // then use 0.75 of the value, e.g. 22.5 sp when the size is 30.
    val fontSize = (fontSizeStr.toFloatOrNull() ?: 30f).coerceIn(12f, 60f)
    val listState = rememberLazyListState()

    // Two lines stay above the current one, so the lines just sung remain readable.
    LaunchedEffect(currentIndex, lyrics) {
        // An index outside the list, such as -1, leaves the scroll position where it is.
        if (currentIndex in lyrics.indices) {
            // Indices 0 and 1 both scroll to item 0; index 5 scrolls to item 3.
            listState.animateScrollToItem((currentIndex - 2).coerceAtLeast(0))
        }
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No key is given, so rows are identified by position and a changed list reuses rows by
        // index.
        itemsIndexed(lyrics) { index, line ->
            val isCurrent = index == currentIndex
            // Text and note form one click target. selectable also marks the current row as
            // selected for accessibility.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(selected = isCurrent, onClick = { onLyricClick(line, index) })
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An empty line (an instrumental gap) shows the note symbol, as in the subtitle
                // view.
                Text(
                    text = line.text.ifEmpty { "♪" },
                    color = if (isCurrent) lrcBlue else lrcTextSecondary,
                    fontSize = (if (isCurrent) fontSize else fontSize * 0.75f).sp,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                // Only lines that carry a note get the second, smaller text.
                line.note?.let {
                    Text(
                        text = it,
                        color = Color.Yellow.copy(alpha = 0.85f),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // Appended after every lyric line, so the list ends with this fixed item rather than the
        // last line.
        item(content = LRCPreviewViewSingletons.bottomSpacer)
    }
}
