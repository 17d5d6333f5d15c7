/*
 * Holds a single counter. Callers bump it through updateView so that collectors of triggerUpdate
 * see a new value and refresh.
 */
package com.alvobex.lrcplayer.utils

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class AppState @Inject constructor() {
    private val _triggerUpdate = MutableStateFlow(0)
    val triggerUpdate: StateFlow<Int> = _triggerUpdate

    fun updateView() {
        _triggerUpdate.value++
    }
}
