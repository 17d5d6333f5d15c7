/*
 * Wraps viewModel.setSelectedTab as an (Int) -> Unit callback object.
 */
package com.alvobex.lrcplayer.views

private class PlaylistScreenSetSelectedTab(
    private val viewModel:PlaylistViewModel
) : (Int) -> Unit {
    override fun invoke(index:Int) = viewModel.setSelectedTab(index)
}
