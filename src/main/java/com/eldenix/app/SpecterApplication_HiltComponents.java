/*
 * Declares the Dagger component tree that Hilt uses to inject the app: a singleton root with
 * subcomponents for activity-retained, activity, view-model, fragment, view, view-with-fragment
 * and service lifetimes. Parents reach their children only through the builder modules at the
 * bottom, whose subcomponents attribute attaches the child to the parent graph and whose @Binds
 * method exposes the child's Builder as the matching Hilt builder interface. The chain runs
 * SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and ViewModelC,
 * ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC. Each child can use every
 * binding of its ancestors, so app-wide modules installed at the root reach every screen.
 */
package com.eldenix.app;

import com.eldenix.app.di.DatabaseModule;
import com.eldenix.app.di.NetworkModule;
import com.eldenix.app.di.RepositoryModule;
import com.eldenix.app.ui.screens.art.ArtViewModel_HiltModules;
import com.eldenix.app.ui.screens.chat.ChatViewModel_HiltModules;
import com.eldenix.app.ui.screens.detail.SessionDetailViewModel_HiltModules;
import com.eldenix.app.ui.screens.device.DeviceViewModel_HiltModules;
import com.eldenix.app.ui.screens.grid.GridViewModel_HiltModules;
import com.eldenix.app.ui.screens.sessions.SessionsViewModel_HiltModules;
import com.eldenix.app.ui.screens.settings.SettingsViewModel_HiltModules;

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
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Hilt component hierarchy for the application: singleton root, activity,
 * fragment, view, view-model and service components with their builder modules.
 */
public final class SpecterApplication_HiltComponents {
    /**
     * Private so the class serves only as a namespace for the nested components and modules.
     */
    private SpecterApplication_HiltComponents() {}

    /**
     * Leaf component with no modules of its own; it sees only bindings inherited from FragmentC
     * and the components above it.
     */
    @Subcomponent
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        /**
         * Dagger generates the implementation of this builder; ViewWithFragmentCBuilderModule is
         * what makes it reachable from FragmentC.
         */
        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {}
    }

    /**
     * Installing ViewWithFragmentCBuilderModule here, plus the builder entry point below, lets
     * views created inside a fragment obtain their own child component.
     */
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
            ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {}
    }

    /**
     * Leaf component for views attached directly to an activity, reached through
     * ViewCBuilderModule in ActivityC.
     */
    @Subcomponent
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {}
    }

    /**
     * Each screen contributes its view model through a BindsModule here and a KeyModule in
     * ActivityRetainedC; the two lists name the same seven screens and a new screen view model
     * needs an entry in both.
     */
    @Subcomponent(modules = {ArtViewModel_HiltModules.BindsModule.class, ChatViewModel_HiltModules.BindsModule.class,
            DeviceViewModel_HiltModules.BindsModule.class, GridViewModel_HiltModules.BindsModule.class,
            HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
            SessionDetailViewModel_HiltModules.BindsModule.class, SessionsViewModel_HiltModules.BindsModule.class,
            SettingsViewModel_HiltModules.BindsModule.class})
    public abstract static class ViewModelC implements ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        // Created through ViewModelCBuilderModule, which ActivityRetainedC installs, so view
        // models share the retained parent rather than a single activity instance.
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {}
    }

    /**
     * Implementing MainActivity_GeneratedInjector makes injectMainActivity a method of this
     * component, so the activity's fields are filled from this graph and everything above it.
     */
    @Subcomponent(modules = {HiltWrapper_ActivityModule.class,
            HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class,
            ViewCBuilderModule.class})
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {}
    }

    @Subcomponent(modules = {ArtViewModel_HiltModules.KeyModule.class, ChatViewModel_HiltModules.KeyModule.class,
            DeviceViewModel_HiltModules.KeyModule.class, GridViewModel_HiltModules.KeyModule.class,
            HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
            HiltWrapper_SavedStateHandleModule.class, SessionDetailViewModel_HiltModules.KeyModule.class,
            SessionsViewModel_HiltModules.KeyModule.class, SettingsViewModel_HiltModules.KeyModule.class,
            ActivityCBuilderModule.class, ViewModelCBuilderModule.class})
    @ActivityRetainedScoped
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        // Bound in ActivityRetainedCBuilderModule, which only SingletonC installs.
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {}
    }

    /**
     * Leaf component for services, created from the root through ServiceCBuilderModule.
     */
    @Subcomponent
    public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {}
    }

    @Component(modules = {ApplicationContextModule.class, DatabaseModule.class,
            HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, NetworkModule.class,
            RepositoryModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class})
    @Singleton
    public abstract static class SingletonC implements SpecterApplication_GeneratedInjector,
            FragmentGetContextFix.FragmentGetContextFixEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {}

    // --- Builder modules ---
    @dagger.Module(subcomponents = ViewWithFragmentC.class)
    interface ViewWithFragmentCBuilderModule {
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    @dagger.Module(subcomponents = FragmentC.class)
    interface FragmentCBuilderModule {
        /**
         * FragmentComponentBuilder requests from ActivityC resolve to this generated FragmentC
         * builder.
         */
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    @dagger.Module(subcomponents = ViewC.class)
    interface ViewCBuilderModule {
        /**
         * Lets ActivityC hand out ViewC builders through the ViewComponentBuilder type.
         */
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    @dagger.Module(subcomponents = ViewModelC.class)
    interface ViewModelCBuilderModule {
        /**
         * ViewModelComponentBuilder requests resolve to the ViewModelC builder when view models
         * are created.
         */
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    /**
     * Installed in ActivityRetainedC, so one retained component can create a fresh ActivityC for
     * each activity instance.
     */
    @dagger.Module(subcomponents = ActivityC.class)
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    @dagger.Module(subcomponents = ActivityRetainedC.class)
    interface ActivityRetainedCBuilderModule {
        /**
         * Exposes the retained builder to SingletonC, whose builder entry point gives the
         * activity-retained manager access to it.
         */
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    @dagger.Module(subcomponents = ServiceC.class)
    interface ServiceCBuilderModule {
        /**
         * Services obtain their component through this alias from the root rather than from any
         * activity.
         */
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }
}
