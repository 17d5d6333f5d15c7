/*
 * Declares an empty final class with no fields, methods or annotations.
 */
package com.alvobex.lrcplayer;

public final class LRCApp_ComponentTreeDeps {
}
