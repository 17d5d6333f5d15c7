/*
 * Provides the Preferences DataStore to Hilt's singleton component by returning the
 * configDataStore delegate on the application context, so an injected DataStore<Preferences> is
 * the one lrc_config store.
 */
package com.alvobex.lrcplayer.context

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ConfigDataStoreModule {
    @Provides
    @Singleton
    fun provideConfigDataStore(
        @ApplicationContext context: Context,
    ): DataStore<Preferences> = context.configDataStore
}
