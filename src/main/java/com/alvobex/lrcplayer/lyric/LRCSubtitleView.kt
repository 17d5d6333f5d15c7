/*
 * Draws the lyric screen from ConfigManager state. LRCSubtitleView collects the display mode,
 * background toggle, wave theme, font size and stroke settings, paints a wave or black backdrop,
 * and hands the current line to one of three private renderers. An empty lyric list shows a
 * placeholder, and an index outside the list shows a music note. The single-line and multi-line
 * modes share the clamped font size and a stroke color from parseHexColor, while the effect mode
 * uses the theme's deepColor instead.
 */
package com.alvobex.lrcplayer.lyric

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.WaveColorTheme
import com.alvobex.lrcplayer.utils.TextParser

import kotlinx.coroutines.flow.StateFlow

// ======================================================================================
// Lyric / Subtitle View
// 支持三种模式：滚动（多行）、单行输出、单行特效
// ======================================================================================

@Composable
fun LRCSubtitleView(
    lyrics: List<LyricLine>,
    currentLineIndex: Int,
    configManager: ConfigManager,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to each flow and recomposes the view whenever it emits, so a mode
    // or theme change in settings takes effect immediately.
    val lyricDisplayMode by configManager.lyricDisplayMode.collectAsState()
    val showWaveBackground by configManager.showWaveBackground.collectAsState()
    val waveTheme by configManager.waveColorTheme.collectAsState()

    // 字号限制在 24...200，无法解析时为 100
    val subtitleFontSizeStr by configManager.subtitleFontSize.collectAsState()
    // For example, "18" becomes 24, "250.5" becomes 200 and "abc" falls back to 100 before
    // clamping.
    val fontSize = (subtitleFontSizeStr.toFloatOrNull() ?: 100f).coerceIn(24f, 200f)

    // The width is converted with toFloat() at each call site, because the stroked renderers take
    // a Float.
    val strokeWidth by configManager.remoteLyricStrokeWidth.collectAsState()
    val strokeColorHex by configManager.remoteLyricStrokeColorHex.collectAsState()
    // Keyed on the raw hex string, so parsing reruns only when that setting changes; a missing or
    // malformed value gives black.
    val strokeColor = remember(strokeColorHex) { parseHexColor(strokeColorHex) ?: Color.Black }

    // Box stacks its children, so the backdrop drawn first sits under every lyric layer.
    Box(modifier = modifier.fillMaxSize()) {
        // ---- 动态背景（可选） ----
        if (showWaveBackground) {
            WaveBackgroundView(theme = waveTheme, modifier = Modifier.fillMaxSize())
        } else {
            // With the wave disabled, a plain black fill keeps the lyric text readable.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        }

        // ---- 无歌词占位 ----
        if (lyrics.isEmpty()) {
            // Shown only when the list itself is empty, before the index is examined.
            Text(
                text = "无歌词",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 18.sp
            )
            // return@Box exits only the Box content lambda, so the backdrop stays drawn and the
            // mode views are skipped.
            return@Box
        }

        // ---- 根据当前选中的模式渲染不同视图 ----
        if (currentLineIndex >= 0 && currentLineIndex < lyrics.size) {
            // The two single-line modes receive only the current line, while MultiLine receives
            // the whole list so it can look ahead.
            when (lyricDisplayMode) {
                LyricDisplayMode.SingleLine -> SingleLineView(
                    text = lyrics[currentLineIndex].text,
                    note = lyrics[currentLineIndex].note,
                    fontSize = fontSize,
                    strokeColor = strokeColor,
                    strokeWidth = strokeWidth.toFloat()
                )
                LyricDisplayMode.MultiLine -> MultiLineView(
                    lyrics = lyrics,
                    currentLineIndex = currentLineIndex,
                    fontSize = fontSize,
                    strokeColor = strokeColor,
                    strokeWidth = strokeWidth.toFloat()
                )
                // The effect mode ignores the stroke settings and takes its accent color from the
                // wave theme.
                LyricDisplayMode.SingleLineEffect -> SingleLineEffectView(
                    text = lyrics[currentLineIndex].text,
                    note = lyrics[currentLineIndex].note,
                    fontSize = fontSize,
                    theme = waveTheme
                )
            }
        } else {
            // Reached when the list is non-empty but the index is negative, such as -1, or is at
            // least lyrics.size.
            Text(
                text = "♪",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.4f),
                fontSize = 32.sp
            )
        }
    }
}

/**
 * Renders one stroked, bold, centred line, with an optional 14sp yellow note below it; an empty
 * text stays empty here and is not replaced by a note symbol.
 */
@Composable
private fun SingleLineView(
    text: String,
    note: String?,
    fontSize: Float,
    strokeColor: Color,
    strokeWidth: Float
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            StrokeText(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                strokeColor = strokeColor,
                strokeWidth = strokeWidth,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // A null note adds no row, so no extra 8dp gap appears under the line.
            note?.let {
                Text(
                    text = it,
                    color = Color.Yellow.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Shows the current line at full size, then up to two following lines that are smaller and
 * fainter. With fontSize 100, the next line is 70sp at alpha 0.7 and the one after is 60sp at
 * alpha 0.5. The caller has already checked that currentLineIndex is inside the list.
 */
@Composable
private fun MultiLineView(
    lyrics: List<LyricLine>,
    currentLineIndex: Int,
    fontSize: Float,
    strokeColor: Color,
    strokeWidth: Float
) {
    // The vertical scroll lets large font sizes overflow the screen height without clipping the
    // lines.
    val scrollState = rememberScrollState()

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This 40dp spacer and the 24dp vertical padding push the current line away from the
            // top edge.
            Spacer(modifier = Modifier.height(40.dp))

            // 当前行
            val currentLine = lyrics[currentLineIndex]
            // An empty current line becomes a music note, so the bold slot always has content.
            val currentText = currentLine.text.ifEmpty { "♪" }

            StrokeText(
                text = currentText,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                strokeColor = strokeColor,
                strokeWidth = strokeWidth,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            currentLine.note?.let {
                Text(
                    text = it,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Yellow.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start
                )
            }

            // 下一行
            if (currentLineIndex + 1 in lyrics.indices && lyrics[currentLineIndex + 1].text.isNotEmpty()) {
                // Shown only if the next index exists and its text is non-empty; empty lines are
                // skipped rather than replaced.
                Text(
                    text = lyrics[currentLineIndex + 1].text,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = (fontSize * 0.7f).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Start
                )
            }

            // 再下一行
            if (currentLineIndex + 2 in lyrics.indices && lyrics[currentLineIndex + 2].text.isNotEmpty()) {
                // Checked independently of the previous line, so a line two ahead can appear even
                // when the next one is empty; on the last line neither appears.
                Text(
                    text = lyrics[currentLineIndex + 2].text,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = (fontSize * 0.6f).sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }

            // 底部填充
            Spacer(modifier = Modifier.height(120.dp))
        }
    }
}

/**
 * Centres one line of text, with a blurred first word in the theme's deep color above it and an
 * opacity fade for empty lines.
 */
@Composable
private fun SingleLineEffectView(
    text: String,
    note: String?,
    fontSize: Float,
    theme: WaveColorTheme
) {
    // Fades over 500ms toward 1.0 when text arrives and toward 0.4 when the line is empty, so the
    // note placeholder shows dimmed.
    val animatedOpacity by animateFloatAsState(
        targetValue = if (text.isNotEmpty()) 1.0f else 0.4f,
        animationSpec = tween(durationMillis = 500),
        label = "fadeIn"
    )

    // Recomputed only when the theme changes.
    val deepColor = remember(theme) { theme.deepColor() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 首词高斯模糊背景特效
            if (text.isNotEmpty()) {
                // A new TextParser is created on each recomposition. The first word is drawn at
                // twice the font size, blurred by 16dp at half alpha, as its own column row above
                // the main line.
                val firstWord = TextParser().extractFirstWord(text)
                // If no first word can be extracted, the blurred row is omitted entirely.
                if (firstWord.isNotEmpty()) {
                    Text(
                        text = firstWord,
                        modifier = Modifier
                            .fillMaxWidth()
                            .blur(16.dp),
                        color = deepColor.copy(alpha = 0.5f),
                        fontSize = (fontSize * 2.0f).sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // 清洁显示的单行文本
            val displayText = if (text.isNotEmpty()) text else "♪"
            // The alpha follows the animated value, so switching lines between empty and non-empty
            // cross-fades instead of jumping.
            Text(
                text = displayText,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White.copy(alpha = animatedOpacity),
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            note?.let {
                Text(
                    text = it,
                    color = Color.Yellow.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

// ======================================================================================
// Helpers / Theme Extensions
// ======================================================================================

@Composable
private fun <T> StateFlow<T>.collectAsStateCompat(): androidx.compose.runtime.State<T> {
    // Delegates straight to collectAsState with its default coroutine context.
    return this.collectAsState()
}

/**
 * Accepts exactly six hex digits after trimming whitespace and one leading "#". For example,
 * "#FF8800" yields red 255, green 136, blue 0. Three-digit and eight-digit forms return null, and
 * non-hex characters throw inside runCatching, which also gives null.
 */
fun parseHexColor(hex: String?): Color? {
    val raw = hex?.trim()?.removePrefix("#") ?: return null
    if (raw.isBlank()) return null
    if (raw.length != 6) return null
    return runCatching {
        // Six hex digits fit in 24 bits, and each shifted value is masked with 0xFF, so every
        // channel lands in 0..255 as Color(Int, Int, Int) expects.
        val v = raw.toLong(16)
        val r = ((v shr 16) and 0xFF).toInt()
        val g = ((v shr 8) and 0xFF).toInt()
        val b = (v and 0xFF).toInt()
        Color(r, g, b)
    }.getOrNull()
}

/**
 * Gives one dark, fully opaque shade per theme; callers apply their own alpha, as the effect view
 * does with 0.5.
 */
fun WaveColorTheme.deepColor(): Color = when (this) {
    WaveColorTheme.Melancholy -> Color(red = 0.05f, green = 0.08f, blue = 0.20f)
    WaveColorTheme.Energetic -> Color(red = 0.60f, green = 0.20f, blue = 0.00f)
    WaveColorTheme.Romantic -> Color(red = 0.50f, green = 0.30f, blue = 0.50f)
    WaveColorTheme.Peaceful -> Color(red = 0.20f, green = 0.40f, blue = 0.50f)
    WaveColorTheme.Mysterious -> Color(red = 0.05f, green = 0.00f, blue = 0.10f)
}

/**
 * Every theme maps to exactly three opaque colors given as float RGB channels in 0..1.
 */
fun WaveColorTheme.gradientColors(): List<Color> = when (this) {
    WaveColorTheme.Melancholy -> listOf(Color(0.10f, 0.12f, 0.30f), Color(0.18f, 0.23f, 0.56f), Color(0.36f, 0.37f, 0.78f))
    WaveColorTheme.Energetic -> listOf(Color(1.00f, 0.42f, 0.21f), Color(0.97f, 0.58f, 0.12f), Color(0.99f, 0.82f, 0.19f))
    WaveColorTheme.Romantic -> listOf(Color(1.00f, 0.71f, 0.76f), Color(0.87f, 0.63f, 0.87f), Color(0.90f, 0.90f, 0.98f))
    WaveColorTheme.Peaceful -> listOf(Color(0.53f, 0.81f, 0.92f), Color(0.60f, 0.85f, 0.78f), Color(0.70f, 0.88f, 0.83f))
    WaveColorTheme.Mysterious -> listOf(Color(0.10f, 0.00f, 0.20f), Color(0.18f, 0.11f, 0.31f), Color(0.29f, 0.17f, 0.42f))
}
