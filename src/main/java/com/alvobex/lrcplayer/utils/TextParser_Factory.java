/*
 * Dagger factory that makes a new TextParser each time get() is called; it takes no dependencies.
 */
package com.alvobex.lrcplayer.utils;

import dagger.internal.Factory;

public final class TextParser_Factory implements Factory<TextParser> {
  @Override
  public TextParser get() {
    return newInstance();
  }

  public static TextParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TextParser newInstance() {
    return new TextParser();
  }

  /**
   * The holder class waits to create the shared factory until create() first runs.
   */
  private static final class InstanceHolder {
    private static final TextParser_Factory INSTANCE = new TextParser_Factory();
  }
}
