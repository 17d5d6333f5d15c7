/*
 * Empty Hilt module in the singleton component; it declares no bindings.
 */
package com.alvobex.lrcplayer.context

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class ContextBindings
