package com.alvobex.lrcplayer.context

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Property delegate keeps one store per process for the "lrc_config" file.
 */
internal val Context.configDataStore by preferencesDataStore(
    name = "lrc_config",
)

/**
 * Persisted as plain ints, so these values must not be renumbered.
 */
const val CYCLIC_MODE_NONE: Int = 0
const val CYCLIC_MODE_SINGLE: Int = 1
const val CYCLIC_MODE_LIST: Int = 2
