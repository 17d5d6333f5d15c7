/*
 * Floating action button that, on tap, writes to two pieces of state owned by the caller and keeps
 * no state of its own.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.alvobex.lrcplayer.ui.theme.lrcBlue

@Composable
internal fun AddKeywordFab(
    newKeyword: MutableState<String>,
    showAddDialog: MutableState<Boolean>,
) {
    // The keyword is reset to empty on every tap, so text left from an earlier entry is dropped
    // before the dialog flag turns on.
    FloatingActionButton(
        onClick = {
            newKeyword.value = ""
            showAddDialog.value = true
        },
        containerColor = lrcBlue,
        contentColor = Color.White,
    ) {
        Icon(imageVector = Icons.Default.Add, contentDescription = "添加")
    }
}
