/*
 * Builds the settings screen and the small composables it is made of. SettingScreen lays out a
 * Scaffold, hands the body to SettingScreenContent along with the view model, and overlays one
 * selection dialog per dialog flag plus an about dialog. The generic SettingSelectDialog turns a
 * list of label–value pairs into tappable rows. The section title, card and row composables each
 * take their current value and a callback, so the state stays with the caller. The getLabelCN
 * overloads map each display mode, wave theme and sort order to the label shown in the dialogs.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvobex.lrcplayer.BuildConfig
import com.alvobex.lrcplayer.context.CYCLIC_MODE_LIST
import com.alvobex.lrcplayer.context.CYCLIC_MODE_NONE
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.context.WaveColorTheme
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.SwipeBackBox

/**
 * Settings page. The rows only raise the view model's dialog flags; the dialogs below read them,
 * and choosing an option stores it through the view model and lowers the flag again.
 */
@Composable
fun SettingScreen(
    onBack: () -> Unit,
    onOpenBlacklist: () -> Unit,
    onOpenAdvancedLogs: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingViewModel = hiltViewModel()
) {
    // The Scaffold and every dialog share one SwipeBackBox and one onBack. SettingTopBar(onBack)
    // returns a composable, which is invoked on the spot to fill the top bar slot.
    SwipeBackBox(onBack = onBack, modifier = modifier) {
        // The body receives the Scaffold's inner padding so it starts below the top bar. The view
        // model and both navigation callbacks are passed through unchanged.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { SettingTopBar(onBack)() },
            containerColor = lrcBackground
        ) { padding ->
            SettingScreenContent(padding, viewModel, onOpenBlacklist, onOpenAdvancedLogs)
        }

        // Each dialog is composed only while its flag is true. Its collectAsState call sits inside
        // the if, so the current setting is collected only while that dialog is open. Every
        // LyricDisplayMode entry becomes an option, labelled by getLabelCN. onDismiss lowers the
        // flag again.
        if (viewModel.showLyricModeDialog) {
            SettingSelectDialog(
                title = "字幕显示模式",
                options = LyricDisplayMode.entries.map { getLabelCN(it) to it },
                selected = viewModel.lyricDisplayMode.collectAsState().value,
                onSelect = { viewModel.setLyricDisplayMode(it) },
                onDismiss = { viewModel.showLyricModeDialog = false }
            )
        }
        // The wave theme dialog follows the same pattern: the options come from
        // WaveColorTheme.entries in that order, and the collected theme decides which row is
        // marked.
        if (viewModel.showWaveThemeDialog) {
            SettingSelectDialog(
                title = "水波纹主题",
                options = WaveColorTheme.entries.map { getLabelCN(it) to it },
                selected = viewModel.waveColorTheme.collectAsState().value,
                onSelect = { viewModel.setWaveColorTheme(it) },
                onDismiss = { viewModel.showWaveThemeDialog = false }
            )
        }
        // Unlike the enum dialogs, cycle modes are plain integers. Every Int from CYCLIC_MODE_NONE
        // through CYCLIC_MODE_LIST becomes an option, labelled by the view model's cycleModeLabel,
        // so a mode outside that range is never offered.
        if (viewModel.showCycleModeDialog) {
            SettingSelectDialog(
                title = "循环模式",
                options = (CYCLIC_MODE_NONE..CYCLIC_MODE_LIST).map { viewModel.cycleModeLabel(it) to it },
                selected = viewModel.cyclicMode.collectAsState().value,
                onSelect = { viewModel.setCyclicMode(it) },
                onDismiss = { viewModel.showCycleModeDialog = false }
            )
        }
        // The sort order options come from SortBy.entries. A tap stores the choice through
        // setSortBy before onDismiss closes the dialog.
        if (viewModel.showSortByDialog) {
            SettingSelectDialog(
                title = "歌单排序方式",
                options = SortBy.entries.map { getLabelCN(it) to it },
                selected = viewModel.sortBy.collectAsState().value,
                onSelect = { viewModel.setSortBy(it) },
                onDismiss = { viewModel.showSortByDialog = false }
            )
        }
        // The about dialog has no option list. Its single button comes from
        // SettingAboutDismissButton(viewModel), which is invoked at once, and a tap outside the
        // dialog lowers showAboutDialog. The text shows the build's VERSION_NAME.
        if (viewModel.showAboutDialog) {
            AlertDialog(
                onDismissRequest = { viewModel.showAboutDialog = false },
                confirmButton = { SettingAboutDismissButton(viewModel)() },
                title = { Text("关于") },
                text = { Text("版本 ${BuildConfig.VERSION_NAME}\n播放本地音乐，同步显示 LRC 歌词。") },
                containerColor = lrcPanelBackground,
                titleContentColor = lrcTextPrimary,
                textContentColor = lrcTextSecondary
            )
        }
    }
}

/**
 * One option per row; the chosen one is blue with a check mark. A tap stores the option and
 * closes the dialog.
 */
@Composable
private fun <T> SettingSelectDialog(
    title: String,
    options: List<Pair<String, T>>,
    selected: T,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog is generic over T so it can serve both enum settings and Int cycle modes. A row
    // counts as selected when its value equals selected. If nothing matches, no row is marked;
    // duplicate values would mark more than one row.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Rows follow the order of options, and each pair supplies the shown label and the
                // stored value.
                for ((label, value) in options) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // onSelect runs before onDismiss, so the new value reaches the
                                // view model before the caller lowers the dialog flag.
                                onSelect(value)
                                onDismiss()
                            }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the label take the free width, which pushes the check
                        // mark to the right edge. The selected row's label is also bold.
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            color = if (value == selected) lrcBlue else lrcTextPrimary,
                            fontSize = 16.sp,
                            fontWeight = if (value == selected) FontWeight.Bold else FontWeight.Normal
                        )
                        // Only the selected row gets a trailing check mark. The other rows end
                        // with their label.
                        if (value == selected) {
                            Text(text = "✓", color = lrcBlue, fontSize = 18.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // This is the dialog's only button, and it just dismisses. Leaving the dialog this
                // way changes no setting.
                Text("取消")
            }
        },
        containerColor = lrcPanelBackground,
        titleContentColor = lrcTextPrimary
    )
}

/** Small grey heading above a card. */
@Composable
internal fun SettingSectionTitle(title: String) {
    // The 32dp start padding lines the heading up with row text: the card's 16dp horizontal margin
    // plus the rows' 16dp horizontal padding.
    Text(
        text = title,
        color = lrcTextSecondary,
        fontSize = 13.sp,
        modifier = Modifier.padding(start = 32.dp, top = 16.dp, bottom = 4.dp)
    )
}

/** Rounded panel that stacks the rows of one group. */
@Composable
internal fun SettingCard(content: @Composable ColumnScope.() -> Unit) {
    // The outer padding comes before clip and background, so the 16dp margin stays transparent and
    // only the inner area is rounded and filled.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(lrcPanelBackground),
        content = content
    )
}

/** Label on the left, description and a chevron on the right; the whole row is clickable. */
@Composable
internal fun SettingRowWithChevron(
    label: String,
    desc: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
) {
    // clickable comes before padding, so the ripple and the touch area cover the whole padded row,
    // not just its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its 12dp gap are added only when icon is non-null. A row without an icon
        // starts its label right at the 16dp padding.
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = lrcBlue, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(12.dp))
        }
        // The weighted label fills the remaining width, which keeps desc and the chevron pinned to
        // the right end.
        Text(label, color = lrcTextPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Text(desc, color = lrcTextSecondary, fontSize = 14.sp)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = lrcTextSecondary)
    }
}

/** Label and the current choice; a tap opens the choice's dialog. */
@Composable
internal fun SettingRowWithSelect(label: String, value: String, onClick: () -> Unit) {
    // This row uses the chevron row's layout without the icon slot. The current choice and the
    // drop-down arrow are drawn in blue.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = lrcTextPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Text(value, color = lrcBlue, fontSize = 14.sp)
        Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = lrcBlue)
    }
}

/** Label and a short number field; every edit goes to onValueChange as typed. */
@Composable
internal fun SettingRowWithText(label: String, value: String, onValueChange: (String) -> Unit) {
    // The row has no clickable, so only the text field takes input. Its vertical padding is 6dp,
    // less than the other rows' 14dp or 8dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = lrcTextPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
        // The field is controlled: it shows only the value passed in, so if onValueChange does not
        // feed the new text back into value, typing appears to do nothing. KeyboardType.Decimal
        // only chooses the soft keyboard; any text can still arrive, so the caller has to parse
        // it.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.width(96.dp),
            singleLine = true,
            textStyle = TextStyle(color = lrcTextPrimary, fontSize = 15.sp, textAlign = TextAlign.End),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
    }
}

/** Label and a switch; the whole row toggles. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable makes the whole row act as one switch, for taps and for accessibility. It calls
    // onCheckedChange with the negated checked value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = lrcTextPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
        // onCheckedChange = null makes the Switch display-only, so taps go to the row and the
        // callback fires once per tap.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = lrcBlue)
        )
    }
}

/**
 * The when is exhaustive with no else branch, so adding a LyricDisplayMode entry fails to compile
 * until it gets a label here.
 */
internal fun getLabelCN(mode: LyricDisplayMode): String = when (mode) {
    LyricDisplayMode.SingleLine -> "单行歌词"
    LyricDisplayMode.MultiLine -> "多行歌词"
    LyricDisplayMode.SingleLineEffect -> "单行特效字幕"
}

/**
 * This is the same exhaustive mapping for WaveColorTheme. The order of the dialog's rows comes
 * from WaveColorTheme.entries, not from the order of these branches.
 */
internal fun getLabelCN(theme: WaveColorTheme): String = when (theme) {
    WaveColorTheme.Melancholy -> "忧郁"
    WaveColorTheme.Energetic -> "活力"
    WaveColorTheme.Romantic -> "浪漫"
    WaveColorTheme.Peaceful -> "宁静"
    WaveColorTheme.Mysterious -> "神秘"
}

/**
 * The when covers both SortBy entries. A new sort order needs a label here before the code
 * compiles.
 */
internal fun getLabelCN(sortBy: SortBy): String = when (sortBy) {
    SortBy.ModificationDate -> "按修改时间"
    SortBy.FileName -> "按文件名"
}
