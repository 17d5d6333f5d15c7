/*
 * Declares the Dagger component tree that Hilt builds for the app. SingletonC is the root
 * @Component, and each child is a @Subcomponent reached through a builder module listed in its
 * parent's modules. Following those modules gives SingletonC to ActivityRetainedC and ServiceC,
 * then ActivityRetainedC to ActivityC and ViewModelC, then ActivityC to FragmentC and ViewC, then
 * FragmentC to ViewWithFragmentC. Each component extends the matching Hilt component interface
 * plus the injector or entry-point interfaces of the classes it serves. Bindings installed in a
 * parent are visible to all its descendants, never the reverse.
 */
package com.alvobex.lrcplayer;

import com.alvobex.lrcplayer.context.ConfigDataStoreModule;
import com.alvobex.lrcplayer.context.ContextBindings;
import com.alvobex.lrcplayer.lyric.LyricModule;
import com.alvobex.lrcplayer.lyricweb.HiltWrapper_LyricSyncEntryPoint;
import com.alvobex.lrcplayer.lyricweb.server.LyricSyncService_GeneratedInjector;
import com.alvobex.lrcplayer.player.MusicPlayerViewModel_HiltModules;
import com.alvobex.lrcplayer.player.PlayControllerViewModel_HiltModules;
import com.alvobex.lrcplayer.player.PlaybackService_GeneratedInjector;
import com.alvobex.lrcplayer.player.PlayerModule;
import com.alvobex.lrcplayer.playlist.PlaylistModule;
import com.alvobex.lrcplayer.setting.LogViewModel_HiltModules;
import com.alvobex.lrcplayer.setting.LyricFilterBlacklistViewModel_HiltModules;
import com.alvobex.lrcplayer.setting.SettingViewModel_HiltModules;
import com.alvobex.lrcplayer.utils.LoggerModule;
import com.alvobex.lrcplayer.views.HiltWrapper_PlaylistScreenEntryPoint;
import com.alvobex.lrcplayer.views.PlaylistViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class LRCApp_HiltComponents {
  /**
   * Never instantiated; the class only groups the nested component and module types.
   */
  private LRCApp_HiltComponents() {
  }

  /**
   * Leaf of the tree with no modules of its own: it installs nothing and only inherits bindings
   * from FragmentC and the components above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Hilt code builds this component through the generic ViewWithFragmentComponentBuilder type,
     * which ViewWithFragmentCBuilderModule binds to this builder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installs ViewWithFragmentCBuilderModule, which makes ViewWithFragmentC its child. Implementing
   * ViewWithFragmentComponentBuilderEntryPoint exposes that builder so views inside a fragment can
   * get their component from this one.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC through ViewCBuilderModule; it has no modules and no children of its own.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC holding the BindsModule of each of the six ViewModels, while their
   * KeyModule halves are installed one level up in ActivityRetainedC. ViewModelFactoriesEntryPoint
   * lets HiltViewModelFactory read what this component provides.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LogViewModel_HiltModules.BindsModule.class,
          LyricFilterBlacklistViewModel_HiltModules.BindsModule.class,
          MusicPlayerViewModel_HiltModules.BindsModule.class,
          PlayControllerViewModel_HiltModules.BindsModule.class,
          PlaylistViewModel_HiltModules.BindsModule.class,
          SettingViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Reached only through the ViewModelComponentBuilder binding in ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-activity component and child of ActivityRetainedC. Because it implements
   * MainActivity_GeneratedInjector, injectMainActivity lives here, so MainActivity's fields can
   * draw on bindings from this level, ActivityRetainedC and SingletonC. Its builder modules make
   * FragmentC and ViewC its children, and the entry-point interfaces expose those builders and the
   * default ViewModel factories to Hilt's managers.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          LogViewModel_HiltModules.KeyModule.class,
          LyricFilterBlacklistViewModel_HiltModules.KeyModule.class,
          MusicPlayerViewModel_HiltModules.KeyModule.class,
          PlayControllerViewModel_HiltModules.KeyModule.class,
          PlaylistViewModel_HiltModules.KeyModule.class,
          SettingViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service component: LyricSyncService and PlaybackService get their injection methods here
   * through their generated injector interfaces. It installs no modules, so each service sees only
   * bindings from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements LyricSyncService_GeneratedInjector,
      PlaybackService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ConfigDataStoreModule.class,
          ContextBindings.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          LoggerModule.class,
          LyricModule.class,
          PlayerModule.class,
          PlaylistModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements LRCApp_GeneratedInjector,
      HiltWrapper_LyricSyncEntryPoint,
      HiltWrapper_PlaylistScreenEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Without this binding, a request for ViewWithFragmentComponentBuilder inside FragmentC could
     * not be met.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Lets ActivityC hand out FragmentC builders under Hilt's generic FragmentComponentBuilder
     * type.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Same pattern for ViewC, installed in ActivityC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Installed in ActivityRetainedC, so ViewModel components are built from the retained
     * component rather than the activity one.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Installed in ActivityRetainedC, making ActivityC its child.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed in SingletonC, making ActivityRetainedC a direct child of the root.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in SingletonC, which is why ServiceC sits directly under the root.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
