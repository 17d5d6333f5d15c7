/*
 * Renders the main library screen: a top bar that switches between a tab strip and a search field,
 * a horizontal pager with one page for all files (tab value -1) and one page per playlist, a mini
 * player bar, and a stack of full-screen sheets and a dialog. Search text, selected tab, playlists
 * and file lists come from the view model's flows. Two effects keep the pager page and the model's
 * selected tab in step in both directions. Menu items, row taps and dialog buttons only flip local
 * visibility flags or call the view model. The HTTP server, play context and playlist manager are
 * looked up through a Hilt entry point on the application context.
 */
package com.alvobex.lrcplayer.views

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.filemanager.HTTPServer
import com.alvobex.lrcplayer.filemanager.WiFiTransferScreen
import com.alvobex.lrcplayer.filemanager.rememberDocumentPicker
import com.alvobex.lrcplayer.lyricweb.WebLyricSyncScreen
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist
import com.alvobex.lrcplayer.models.Song
import com.alvobex.lrcplayer.player.screens.MusicPlayerScreen
import com.alvobex.lrcplayer.playlist.EditPlaylistScreen
import com.alvobex.lrcplayer.playlist.PlaylistManager
import com.alvobex.lrcplayer.setting.LogScreen
import com.alvobex.lrcplayer.setting.LyricFilterBlacklistScreen
import com.alvobex.lrcplayer.setting.SettingScreen
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.FileFormatLabel
import com.alvobex.lrcplayer.views.components.FullScreenSheetAnimated
import com.alvobex.lrcplayer.views.components.HorizontalTabView
import com.alvobex.lrcplayer.views.components.PlayControlBar
import com.alvobex.lrcplayer.views.components.ShareSheet
import com.alvobex.lrcplayer.views.components.SlideFrom
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * 歌单主页（含 Tab 切换 + 顶栏）。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PlaylistScreen(
    modifier: Modifier = Modifier,
    model: PlaylistViewModel = hiltViewModel()
) {
    // The context is used for toasts, for the document-picker import and for the service lookups
    // at the bottom of the file.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the context, so the entry-point lookup runs again only when the context changes,
    // not on every recomposition; the server is handed to the WiFi sheet.
    val httpServer = remember(context) { context.obtainHttpServer() }

    // Each collectAsState turns a view-model flow into Compose state, so any new emission
    // recomposes this screen.
    val searchQuery by model.searchQuery.collectAsState()
    val searchVisible by model.searchVisible.collectAsState()
    val selectedTab by model.selectedTab.collectAsState()
    val playlists by model.playlists.collectAsState()
    val allFiles by model.allFiles.collectAsState()
    val visibleFiles by model.visibleFiles.collectAsState()
    val currentMusic by model.currentMusic.collectAsState()
    val currentMusicTab by model.currentMusicTab.collectAsState()

    // tabs：所有文件 Tab（-1）+ 每个歌单的下标
    val tabs = remember(playlists) {
        // Example: with three playlists, tabs is [-1, 0, 1, 2], so a playlist page's index is its
        // playlist index plus one. The list is rebuilt only when playlists changes.
        buildList {
            add(-1)
            for (index in playlists.indices) add(index)
        }
    }

    // indexOf returns -1 when the selected tab is not in the list, for example an index past the
    // end after a playlist is removed; coerceAtLeast(0) then falls back to the all-files page.
    // This is only the starting page; later changes go through the two effects below.
    val initialTabIndex = tabs.indexOf(selectedTab).coerceAtLeast(0)
    // The page-count lambda reads tabs on each call, so adding or removing a playlist changes the
    // page count without a new pager state.
    val pagerState = rememberPagerState(initialPage = initialTabIndex) { tabs.size }
    // Pager to model: once a swipe settles, push that page's tab value to the model. The
    // inequality check avoids a redundant set, which would needlessly restart the effect below.
    LaunchedEffect(pagerState.settledPage) {
        val page = tabs.getOrNull(pagerState.settledPage)
        if (page != null && page != selectedTab) model.setSelectedTab(page)
    }
    // Model to pager: when the selected tab changes elsewhere, such as a tap in the tab strip,
    // animate to its page. The scroll is skipped while the user is dragging, so the two effects
    // don't fight. A target of -1 means the tab is gone and is ignored.
    LaunchedEffect(selectedTab) {
        val target = tabs.indexOf(selectedTab)
        if (target >= 0 && target != pagerState.currentPage && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(target)
        }
    }

    // These flags use rememberSaveable, so open sheets survive configuration changes.
    var showFullPlayer by rememberSaveable { mutableStateOf(false) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showBlacklist by rememberSaveable { mutableStateOf(false) }
    var showLogs by rememberSaveable { mutableStateOf(false) }
    var showRemoteLyric by rememberSaveable { mutableStateOf(false) }
    var showWiFi by rememberSaveable { mutableStateOf(false) }
    // These four use plain remember, so the new-playlist dialog, the typed name, the playlist
    // under edit and the menu state reset on a configuration change.
    var showNewPlaylist by remember { mutableStateOf(false) }
    var newPlaylistName by remember { mutableStateOf("") }
    // A non-null value makes the edit sheet below exist. It is set only from the menu's edit
    // action.
    var editPlaylist by remember { mutableStateOf<PlaylistInfo?>(null) }
    var menuExpanded by remember { mutableStateOf(false) }

    // An empty result, as when the picker is cancelled, does nothing. Otherwise the import runs in
    // this composition's scope, which is cancelled if the screen leaves composition.
    val pickFiles = rememberDocumentPicker { uris ->
        if (uris.isNotEmpty()) scope.launch { model.importFiles(context, uris) }
    }

    // In the top bar, the actions lambda reads model.selectedTab.value and model.playlists.value
    // directly. On the all-files tab (-1), or for an index with no playlist, currentPlaylist is
    // null, and the edit and share callbacks are passed as null.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = lrcBackground,
        topBar = {
            TopBar(
                searchVisible = searchVisible,
                searchQuery = searchQuery,
                onQueryChange = model::setSearchQuery,
                onOpenSearch = model::toggleSearch,
                onCloseSearch = model::clearSearch,
                tabs = tabs,
                selectedTab = selectedTab,
                onSelectTab = model::setSelectedTab,
                tabTitle = { model.tabTitle(it) },
                onMenuClick = { menuExpanded = !menuExpanded },
                actions = {
                    val currentPlaylist = model.selectedTab.value
                        .takeIf { it >= 0 }
                        ?.let { idx -> model.playlists.value.getOrNull(idx) }
                    HomeMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        onOpenFileSystem = { menuExpanded = false; pickFiles() },
                        onOpenWiFi = { menuExpanded = false; showWiFi = true },
                        onOpenSettings = { menuExpanded = false; showSettings = true },
                        onCreatePlaylist = { menuExpanded = false; newPlaylistName = ""; showNewPlaylist = true },
                        onOpenRemoteLyric = { menuExpanded = false; showRemoteLyric = true },
                        onOpenLogs = { menuExpanded = false; showLogs = true },
                        onEditPlaylist = currentPlaylist
                            ?.let { pl -> { menuExpanded = false; editPlaylist = PlaylistInfo(pl) } },
                        onSharePlaylist = currentPlaylist
                            ?.let { pl -> { menuExpanded = false; sharePlaylist(context, pl, model) } },
                    )
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).background(lrcBackground)) {
            if (tabs.isNotEmpty()) {
                // Each page works out its own file list, so neighbouring pages show their contents
                // while a swipe is under way.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                ) { page ->
                    val pageTab = tabs.getOrNull(page) ?: return@HorizontalPager
                    // Only the page whose tab equals selectedTab gets visibleFiles; other pages
                    // use allFiles or filesOf. Example: with selectedTab 1, page 2 shows
                    // visibleFiles while page 1 (tab 0) shows filesOf(0).
                    val files = when (pageTab) {
                        selectedTab -> visibleFiles
                        -1 -> allFiles
                        else -> model.filesOf(pageTab)
                    }
                    // Falls back to a generic label if the page's playlist index is no longer in
                    // playlists.
                    val pageName = if (pageTab == -1) {
                        "全部"
                    } else {
                        playlists.getOrNull(pageTab)?.name ?: "歌单"
                    }
                    // Add builds a Song from the row's name, path and existence flag. Remove looks
                    // up the page's playlist; on the all-files page getOrNull(-1) is null, so
                    // nothing happens.
                    TabContent(
                        playlistIndex = pageTab,
                        files = files,
                        searchQuery = searchQuery,
                        playlistName = pageName,
                        currentMusic = currentMusic,
                        currentMusicTab = currentMusicTab,
                        onPlay = { info ->
                            model.handleFileTap(info)
                            showFullPlayer = true
                        },
                        playlists = playlists,
                        onAddToPlaylist = { info, target -> model.addSongToPlaylist(Song(title = info.name, url = info.filePath, isExists = info.isExists), target) },
                        onRemoveFromPlaylist = { info -> playlists.getOrNull(pageTab)?.let { model.removeFileFromPlaylist(info, it) } },
                    )
                }
            } else {
                // Tab -1 with an empty search shows the no-music-files text.
                EmptyPlaylistView(-1, "", "全部")
            }

            // 迷你播放器底栏：当 currentMusic != null 时显示（点击打开全屏播放器）
            AnimatedVisibility(
                visible = currentMusic != null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(tween(260)) { it } + fadeIn(tween(220)),
                exit = slideOutVertically(tween(220)) { it } + fadeOut(tween(180)),
            ) {
                // Aligned to the bottom of the Box over the pager. The 140dp spacer at the end of
                // each list keeps the last rows reachable above it.
                PlayControlBar(onTap = { showFullPlayer = true })
            }
        }
    }

    // ── Sheets ──
    FullScreenSheetAnimated(
        visible = showFullPlayer,
        from = SlideFrom.Bottom,
        durationMillis = 320,
        onDismiss = { showFullPlayer = false },
    ) {
        // The play context is fetched during composition of the sheet, not remembered. Opening
        // settings from here sets showSettings while showFullPlayer stays true, so the player
        // remains open underneath.
        MusicPlayerScreen(
            onDismiss = { showFullPlayer = false },
            playContext = context.obtainPlayContext(),
            onOpenSettings = { showSettings = true },
        )
    }
    // Settings opens the blacklist and log sheets only by setting their flags; showSettings is not
    // cleared, so returning from them lands back in settings.
    FullScreenSheetAnimated(visible = showSettings, from = SlideFrom.Right, onDismiss = { showSettings = false }) {
        SettingScreen(
            onBack = { showSettings = false },
            onOpenBlacklist = { showBlacklist = true },
            onOpenAdvancedLogs = { showLogs = true },
        )
    }
    // Reached only through the settings screen's callback.
    FullScreenSheetAnimated(visible = showBlacklist, from = SlideFrom.Right, onDismiss = { showBlacklist = false }) {
        LyricFilterBlacklistScreen(onBack = { showBlacklist = false })
    }
    // The same flag is set both from the home menu and from settings.
    FullScreenSheetAnimated(visible = showLogs, from = SlideFrom.Right, onDismiss = { showLogs = false }) {
        LogScreen(onBack = { showLogs = false })
    }
    // Opened from the home menu's remote-lyric action.
    FullScreenSheetAnimated(visible = showRemoteLyric, from = SlideFrom.Right, onDismiss = { showRemoteLyric = false }) {
        WebLyricSyncScreen(onBack = { showRemoteLyric = false })
    }
    FullScreenSheetAnimated(visible = showWiFi, from = SlideFrom.Right, onDismiss = { showWiFi = false }) {
        // Uses the server instance remembered at the top of the screen.
        WiFiTransferScreen(server = httpServer, onBack = { showWiFi = false })
    }
    // This sheet exists only while editPlaylist is non-null and is always passed visible = true.
    // Setting editPlaylist to null removes it from composition.
    editPlaylist?.let { pl ->
        FullScreenSheetAnimated(visible = true, from = SlideFrom.Right, onDismiss = { editPlaylist = null }) {
            // The manager is looked up again whenever this content recomposes.
            val mgr = context.obtainPlaylistManager()
            EditPlaylistScreen(playlist = pl.playlist, manager = mgr, onBack = { editPlaylist = null })
        }
    }

    // 新建歌单对话框
    if (showNewPlaylist) {
        // The name is trimmed before the check, so input made only of spaces counts as empty.
        AlertDialog(
            onDismissRequest = { showNewPlaylist = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val name = newPlaylistName.trim()
                        if (name.isNotEmpty()) {
                            // A duplicate name gives null and is refused with a toast. The dialog
                            // always closes, even when the name was empty or taken.
                            if (model.createPlaylist(name) != null) {
                                // Uses the trimmed name in the success message.
                                Toast.makeText(
                                    context, "已创建歌单「$name」", Toast.LENGTH_SHORT,
                                ).show()
                            } else {
                                // Shown when createPlaylist returns null.
                                Toast.makeText(context, "歌单已存在或名称无效", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // The empty-name case never calls createPlaylist.
                            Toast.makeText(
                                context, "名称不能为空", Toast.LENGTH_SHORT,
                            ).show()
                        }
                        showNewPlaylist = false
                    },
                ) { Text("创建") }
            },
            dismissButton = {
                TextButton(onClick = { showNewPlaylist = false }) { Text("取消") }
            },
            title = { Text("新建歌单", color = lrcTextPrimary) },
            text = {
                OutlinedTextField(
                    value = newPlaylistName,
                    onValueChange = { newPlaylistName = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("歌单名称") },
                )
            },
            containerColor = lrcPanelBackground,
        )
    }
}

/**
 * Top bar on the panel background: a crossfade swaps the tab strip and the search field inside one
 * row, followed by a search toggle and a menu button. The caller's actions are placed next to the
 * menu button.
 */
@Composable
private fun TopBar(
    searchVisible: Boolean,
    searchQuery: String,
    onQueryChange: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onCloseSearch: () -> Unit,
    tabs: List<Int>,
    selectedTab: Int,
    onSelectTab: (Int) -> Unit,
    tabTitle: (Int) -> String,
    onMenuClick: () -> Unit,
    actions: @Composable () -> Unit,
) {
    // The background is applied before statusBarsPadding, so the panel colour also fills the area
    // behind the status bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(lrcPanelBackground)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the tab strip or search field all the width left after the spacer
            // and the two icon buttons.
            Crossfade(
                targetState = searchVisible,
                modifier = Modifier.weight(1f),
                label = "topbar-search-toggle",
                animationSpec = tween(200),
            ) { isSearching ->
                if (isSearching) {
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = onQueryChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 4.dp),
                        singleLine = true,
                        placeholder = { Text("搜索歌曲名 / 路径") },
                    )
                } else {
                    HorizontalTabView(
                        tabs = tabs,
                        selected = selectedTab,
                        tabTitle = tabTitle,
                        onSelect = onSelectTab,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // One button both opens and closes search. Closing calls onCloseSearch, which the
            // screen wires to clearSearch, not to toggleSearch.
            IconButton(onClick = { if (searchVisible) onCloseSearch() else onOpenSearch() }) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = if (searchVisible) "关闭搜索" else "搜索",
                    tint = if (searchVisible) lrcTextSecondary else lrcTextPrimary,
                )
            }
            // The menu button and actions share a Box, so a dropdown emitted by actions is
            // anchored to this button.
            Box {
                IconButton(onClick = onMenuClick) {
                    Icon(Icons.Default.Add, contentDescription = "更多", tint = lrcTextPrimary)
                }
                actions()
            }
        }
        HorizontalDivider(color = lrcPanelBackgroundHigh)
    }
}

/**
 * Shows the empty view and returns when files is empty. Otherwise it shows a lazy list keyed by
 * file path plus a trailing spacer. A row is highlighted only when both the file and
 * currentMusicTab match this page, so the same song on another page is not highlighted.
 */
@Composable
internal fun TabContent(
    playlistIndex: Int,
    files: List<FileInfo>,
    searchQuery: String,
    playlistName: String,
    currentMusic: FileInfo?,
    currentMusicTab: Int,
    onPlay: (FileInfo) -> Unit,
    playlists: List<Playlist>,
    onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    onRemoveFromPlaylist: (FileInfo) -> Unit,
) {
    if (files.isEmpty()) {
        EmptyPlaylistView(playlistIndex, searchQuery, playlistName)
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Keys must be unique within a LazyColumn, so a list must not contain the same path twice.
        itemsIndexed(
            items = files,
            key = { _, item -> item.filePath.toString() },
        ) { index, item ->
            SongRow(
                index = index + 1,
                info = item,
                isCurrent = item == currentMusic && currentMusicTab == playlistIndex,
                onClick = { onPlay(item) },
                playlists = playlists,
                currentPlaylistIndex = playlistIndex,
                onAddToPlaylist = onAddToPlaylist,
                onRemoveFromPlaylist = onRemoveFromPlaylist,
            )
        }
        // Gives the mini player bar room, so the last song is not hidden beneath it.
        item {
            Spacer(Modifier.height(140.dp)) // 给 MiniPlayer 让出空间
        }
    }
}

/**
 * One song row: a numbered badge, the name with a missing-file note, format and lyric indicators,
 * and a dropdown for playlist actions. The dropdown's open state is kept per row.
 */
@Composable
internal fun SongRow(
    index: Int,
    info: FileInfo,
    isCurrent: Boolean,
    onClick: () -> Unit,
    playlists: List<Playlist>,
    currentPlaylistIndex: Int,
    onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    onRemoveFromPlaylist: (FileInfo) -> Unit,
) {
    // If name is empty, the last path segment of the URI is used; if that is null too, a
    // placeholder is shown.
    val displayName = info.name.ifEmpty {
        info.filePath.lastPathSegment ?: "(未命名)"
    }
    var showAddMenu by remember { mutableStateOf(false) }
    // True only on playlist pages whose index is valid. On the all-files page (-1) the remove item
    // is hidden.
    val canRemoveFromCurrent = currentPlaylistIndex in playlists.indices

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 序号（32dp 圆形），当前曲目蓝色高亮
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(if (isCurrent) lrcBlue else lrcBlue.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // Numbers of two or more digits drop to 11sp so they fit the 32dp circle.
            Text(
                text = "$index",
                color = if (isCurrent) Color.White else lrcBlue,
                fontSize = if (index >= 10) 11.sp else 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = displayName,
                color = if (info.isExists) lrcTextPrimary else lrcTextSecondary,
                fontSize = 15.sp,
                maxLines = 1,
                fontWeight = if (isCurrent) FontWeight.ExtraBold else FontWeight.Normal,
            )
            // A second line marks files flagged as missing; the name above is also dimmed.
            if (!info.isExists) {
                Text(
                    text = "文件不存在",
                    color = lrcTextSecondary.copy(alpha = 0.5f),
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
        }
        // 格式角标 + 歌词状态图标
        FileFormatLabel(format = info.type, hasClick = info.hasClick)
        Spacer(Modifier.width(6.dp))
        // Lyric availability is shown only through tint and content description, not by a
        // different icon.
        Icon(
            imageVector = Icons.Default.MusicNote,
            contentDescription = if (info.hasLRC) "有歌词" else "无歌词",
            tint = if (info.hasLRC) lrcTextPrimary else lrcTextSecondary.copy(alpha = 0.4f),
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Box {
            // Only opens the row's dropdown; the row's own click still plays the song.
            IconButton(onClick = { showAddMenu = true }, modifier = Modifier.size(32.dp)) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "歌单操作",
                    tint = lrcTextSecondary,
                )
            }
            // The menu lists every playlist as a target, including the one being shown, and ends
            // with the remove item when canRemoveFromCurrent is true.
            DropdownMenu(
                expanded = showAddMenu,
                onDismissRequest = { showAddMenu = false },
                modifier = Modifier.background(lrcPanelBackgroundHigh),
            ) {
                Text(
                    text = "添加到歌单",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    color = lrcTextSecondary,
                    fontSize = 12.sp,
                )
                // With no playlists the header stays and a hint replaces the list.
                if (playlists.isEmpty()) {
                    Text(
                        text = "（暂无歌单，请先新建）",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = lrcTextSecondary.copy(alpha = 0.6f),
                        fontSize = 13.sp,
                    )
                } else {
                    // Each item passes the row's file and the chosen playlist up, then closes the
                    // menu.
                    playlists.forEach { pl ->
                        DropdownMenuItem(
                            text = { Text(pl.name, color = lrcTextPrimary) },
                            onClick = {
                                onAddToPlaylist(info, pl)
                                showAddMenu = false
                            },
                        )
                    }
                }
                // The divider and remove item appear only on valid playlist pages.
                if (canRemoveFromCurrent) {
                    HorizontalDivider(color = lrcPanelBackground)
                    DropdownMenuItem(
                        text = { Text("从当前歌单删除", color = lrcTextPrimary) },
                        onClick = {
                            onRemoveFromPlaylist(info)
                            showAddMenu = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * An active search takes priority and names both the page title and the query. Otherwise tab -1
 * gets the import hint and any playlist page gets the add-to-playlist hint.
 */
@Composable
private fun EmptyPlaylistView(
    selectedTab: Int,
    searchText: String,
    title: String,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Any non-empty search text selects the no-results message, even on the all-files page.
        if (searchText.isNotEmpty()) {
            Text(
                text = "未找到匹配结果",
                color = lrcTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "在\"$title\"中没有找到包含\"$searchText\"的音乐",
                color = lrcTextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        } else {
            Text(
                text = if (selectedTab == -1) "当前没有音乐文件" else "当前歌单为空",
                color = lrcTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (selectedTab == -1)
                    "请点击右上角菜单按钮，选择\"导入本机文件\"或\"WiFi传歌\"功能导入音频"
                else
                    "请在其他歌单中点击\"+\"按钮将喜欢的音乐添加到当前歌单",
                color = lrcTextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A static placeholder: an icon above a message saying remote browsing is not supported on
 * Android.
 */
@Composable
internal fun RemoteTabPlaceholder() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Wifi,
            contentDescription = null,
            tint = lrcTextSecondary,
            modifier = Modifier.size(64.dp),
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Android 端暂不支持远程文件浏览",
            color = lrcTextSecondary,
            fontSize = 14.sp,
        )
    }
}

/** 导出歌单为 JSON 文件并拉起系统分享 */
internal fun sharePlaylist(context: Context, playlist: Playlist, model: PlaylistViewModel) {
    // Export returns a file or null. On null a toast is shown and no share sheet is opened.
    val mgr = context.obtainPlaylistManager()
    val file = mgr.exportPlaylistToJSON(playlist)
    if (file == null) {
        Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show()
        return
    }
    // The exported file is shared as JSON, with the playlist name as the subject.
    ShareSheet.shareFile(
        context = context,
        file = file,
        mime = "application/json",
        title = "分享歌单",
        subject = playlist.name,
    )
}

/**
 * Each lookup passes applicationContext, because EntryPointAccessors.fromApplication takes the
 * application context. It returns whatever the entry point's component provides.
 */
private fun Context.obtainHttpServer(): HTTPServer {
    val appContext = applicationContext
    return EntryPointAccessors.fromApplication(
        appContext,
        PlaylistScreenEntryPoint::class.java,
    ).httpServer()
}

/**
 * Same lookup as above, but internal so other views in the module can use it.
 */
internal fun Context.obtainPlayContext(): PlayContext {
    val appContext = applicationContext
    return EntryPointAccessors.fromApplication(
        appContext,
        PlaylistScreenEntryPoint::class.java,
    ).playContext()
}
/**
 * Used both for the edit sheet and for sharing a playlist.
 */
private fun Context.obtainPlaylistManager(): PlaylistManager {
    val appContext = applicationContext
    return EntryPointAccessors.fromApplication(
        appContext,
        PlaylistScreenEntryPoint::class.java,
    ).playlistManager()
}
