/*
 * Builds an HTTPServer from an Android Context, an HTMLAssets instance and a PlaylistManager, each
 * obtained from its own provider when get() runs. Construction of the factory resolves nothing.
 * The static newInstance method lets a caller with ready objects skip the providers, keeping the
 * same argument order as the constructor.
 */
package com.alvobex.lrcplayer.filemanager;

import android.content.Context;

import com.alvobex.lrcplayer.playlist.PlaylistManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HTTPServer_Factory implements Factory<HTTPServer> {
  private final Provider<Context> contextProvider;

  private final Provider<HTMLAssets> htmlAssetsProvider;

  private final Provider<PlaylistManager> playlistManagerProvider;

  public HTTPServer_Factory(Provider<Context> contextProvider,
      Provider<HTMLAssets> htmlAssetsProvider, Provider<PlaylistManager> playlistManagerProvider) {
    this.contextProvider = contextProvider;
    this.htmlAssetsProvider = htmlAssetsProvider;
    this.playlistManagerProvider = playlistManagerProvider;
  }

  @Override
  public HTTPServer get() {
    // The providers are resolved in argument order on every call, so two get() calls build two
    // servers. Whether those servers share the assets or playlist manager depends on how those
    // providers are scoped.
    return newInstance(contextProvider.get(), htmlAssetsProvider.get(), playlistManagerProvider.get());
  }

  public static HTTPServer_Factory create(Provider<Context> contextProvider,
      Provider<HTMLAssets> htmlAssetsProvider, Provider<PlaylistManager> playlistManagerProvider) {
    return new HTTPServer_Factory(contextProvider, htmlAssetsProvider, playlistManagerProvider);
  }

  public static HTTPServer newInstance(Context context, HTMLAssets htmlAssets,
      PlaylistManager playlistManager) {
    return new HTTPServer(context, htmlAssets, playlistManager);
  }
}
