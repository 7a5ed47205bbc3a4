/*
 * A Dagger module that provides the App instance given at construction, as a singleton, to
 * AppComponent.
 */
package com.sc.lk.education.di.module;

import com.sc.lk.education.App;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final App application;

    public AppModule(App application) {
        this.application = application;
    }

    @Provides
    @Singleton
    App provideApplicationContext() {
        return application;
    }
}
