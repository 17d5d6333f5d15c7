/*
 * Shows a dialog where the user picks a pitch shift from -4 to +4 with a slider, a large readout
 * and a row of tick labels. The dialog keeps its own float copy of the pitch, seeded once from the
 * pitch argument. Each whole-step change goes to onPitchChanged at once, so the confirm button has
 * nothing left to commit.
 */
package com.alvobex.lrcplayer.player.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * 弹出式音调滤镜操作框
 * 范围为 -4 到 +4
 */
@Composable
fun PitchAdjustmentPopup(
  pitch: Int,
  onPitchChanged: (Int) -> Unit,
  onDismiss: () -> Unit,
) {
  // remember has no key, so a new pitch argument does not reset tempPitch while the dialog stays
  // composed.
  var tempPitch by remember { mutableFloatStateOf(pitch.toFloat()) }

  AlertDialog(
    onDismissRequest = onDismiss,
    containerColor = lrcPanelBackground,
    confirmButton = {
      Button(
        onClick = { onDismiss() },
        colors = ButtonDefaults.buttonColors(
          containerColor = lrcBlue,
        ),
      ) {
        // This button only dismisses, because values were already reported during dragging and
        // nothing is reverted.
        Text(text = "确定")
      }
    },
    title = {
      Text(text = "音调")
    },
    text = {
      Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // The slider stores whole values only, so toInt here just drops the fraction, for example
        // 3.0 becomes 3.
        Text(
          text = formatPitch(tempPitch.toInt()),
          color = lrcBlue,
          fontWeight = FontWeight.SemiBold,
          fontSize = 32.sp,
          modifier = Modifier.padding(vertical = 12.dp),
        )
        // Nine labels spread with SpaceBetween line up roughly with the slider's nine stop
        // positions.
        Row(
          modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.Top,
        ) {
          (-4..4).forEach { p ->
            fun getLabelText() = when {
              p == 0 -> "0"
              p > 0 -> "+$p"
              else -> "$p"
            }
            Text(
              text = getLabelText(),
              color = if (p == tempPitch.toInt()) lrcBlue else lrcTextSecondary,
              fontSize = 10.sp,
              fontWeight = if (p == tempPitch.toInt()) FontWeight.Bold else FontWeight.Normal,
            )
          }
        }
        // With steps = 7 over -4..4 there are nine stops one unit apart. toInt truncates toward
        // zero, so -2.6 becomes -2. The inequality check keeps repeated values within one step
        // from firing onPitchChanged again.
        Slider(
          value = tempPitch,
          onValueChange = {
            val newP = it.toInt().toFloat().coerceIn(-4f, 4f)
            if (newP != tempPitch) {
              tempPitch = newP
              onPitchChanged(newP.toInt())
            }
          },
          valueRange = -4f..4f,
          steps = 7,
          colors = SliderDefaults.colors(
            thumbColor = lrcBlue,
            activeTrackColor = lrcBlue,
            inactiveTrackColor = lrcTextSecondary.copy(alpha = 0.3f),
          ),
          modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
      }
    },
  )
}

/**
 * For example, 3 gives "+3", -2 gives "-2" and 0 gives "0", the same format as the tick labels.
 */
private fun formatPitch(pitch: Int): String {
  return when {
    pitch == 0 -> "0"
    pitch > 0 -> "+$pitch"
    else       -> "$pitch"
  }
}
