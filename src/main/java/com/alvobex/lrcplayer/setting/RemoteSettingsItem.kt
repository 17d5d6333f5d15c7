/*
 * Builds the remote-access settings card from a password field and three switches, with themed
 * dividers between them. Each control reads a view-model flow collected as Compose state and
 * writes changes back through the matching setter, so the view model owns all of these values.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

@Composable
fun LazyItemScope.RemoteSettingsItem(
    viewModel: SettingViewModel,
) {
    SettingCard {
        val hostPassword by viewModel.hostPassword.collectAsState()
        // The field is controlled: each keystroke goes to setHostPassword, and the text shown
        // comes back from hostPassword. If the setter drops or rewrites input, the field shows
        // that result rather than what was typed.
        OutlinedTextField(
            value = hostPassword,
            onValueChange = { viewModel.setHostPassword(it) },
            label = { Text("访问设置密码") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            singleLine = true
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 启动时自动开启远程歌词主机
        val autoStartRemoteLyricHost by viewModel.autoStartRemoteLyricHost.collectAsState()
        // This switch and the next one only store a start-up choice; toggling them starts or stops
        // nothing from this card.
        SwitchRow(
            "启动时自动开启远程歌词主机",
            autoStartRemoteLyricHost,
            onCheckedChange = { viewModel.setAutoStartRemoteLyricHost(it) }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 启动时自动开启 Web 歌词同步
        val autoStartWebLyricSync by viewModel.autoStartWebLyricSync.collectAsState()
        SwitchRow(
            "启动时自动开启 Web 歌词同步",
            autoStartWebLyricSync,
            onCheckedChange = { viewModel.setAutoStartWebLyricSync(it) }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 支持远程访问
        val enableRemoteAccess by viewModel.enableRemoteAccess.collectAsState()
        SwitchRow(
            "支持远程访问(Beta)",
            enableRemoteAccess,
            onCheckedChange = { viewModel.setEnableRemoteAccess(it) }
        )
    }
}
