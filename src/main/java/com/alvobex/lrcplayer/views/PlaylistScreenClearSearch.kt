/*
 * Wraps viewModel.clearSearch as a plain () -> Unit callback object.
 */
package com.alvobex.lrcplayer.views

private class PlaylistScreenClearSearch(
    private val viewModel:PlaylistViewModel
) : () -> Unit {
    override fun invoke() = viewModel.clearSearch()
}
