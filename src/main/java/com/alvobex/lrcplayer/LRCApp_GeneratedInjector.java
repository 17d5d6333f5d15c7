/*
 * Declares the injection method that SingletonC implements to fill LRCApp's fields.
 */
package com.alvobex.lrcplayer;

public interface LRCApp_GeneratedInjector {
  void injectLRCApp(LRCApp lRCApp);
}
