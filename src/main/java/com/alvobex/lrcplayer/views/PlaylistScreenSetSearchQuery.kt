/*
 * Wraps viewModel.setSearchQuery as a (String) -> Unit callback object.
 */
package com.alvobex.lrcplayer.views

private class PlaylistScreenSetSearchQuery(
    private val viewModel:PlaylistViewModel
):(String) -> Unit {
    override fun invoke(query:String) = viewModel.setSearchQuery(query)
}
