/*
 * Wraps viewModel.toggleSearch as a plain () -> Unit callback object.
 */
package com.alvobex.lrcplayer.views

private class PlaylistScreenToggleSearch(
    private val viewModel:PlaylistViewModel
):()->Unit{
    override fun invoke() = viewModel.toggleSearch()
}
