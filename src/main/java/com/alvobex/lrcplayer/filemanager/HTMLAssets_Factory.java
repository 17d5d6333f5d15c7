/*
 * Produces HTMLAssets objects that need only an Android Context. get() resolves the Context
 * provider at call time, and newInstance passes that Context straight to the constructor, so each
 * get() yields a separately constructed HTMLAssets.
 */
package com.alvobex.lrcplayer.filemanager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HTMLAssets_Factory implements Factory<HTMLAssets> {
  private final Provider<Context> contextProvider;

  public HTMLAssets_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HTMLAssets get() {
    return newInstance(contextProvider.get());
  }

  public static HTMLAssets_Factory create(Provider<Context> contextProvider) {
    return new HTMLAssets_Factory(contextProvider);
  }

  public static HTMLAssets newInstance(Context context) {
    return new HTMLAssets(context);
  }
}
