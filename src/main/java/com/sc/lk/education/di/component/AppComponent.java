/*
 * The singleton Dagger component built from AppModule. It exposes the App and PreferencesHelper to
 * the components that depend on it.
 */
package com.sc.lk.education.di.component;

import com.sc.lk.education.App;
import com.sc.lk.education.di.module.AppModule;
import com.sc.lk.education.model.prefs.PreferencesHelper;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    App getContext();

    PreferencesHelper preferencesHelper();
}
