/*
 * The application object. onCreate stores the instance in a static for code without a Context,
 * records in Constants.isPad whether the device is a tablet, and builds the Dagger AppComponent
 * from AppModule. getInstance returns null until onCreate has run.
 */
package com.sc.lk.education;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sc.lk.education.di.component.AppComponent;
import com.sc.lk.education.di.component.DaggerAppComponent;
import com.sc.lk.education.di.module.AppModule;
import com.sc.lk.education.utils.Constants;

public class App extends Application {
    private static App instance;
    private AppComponent appComponent;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constants.isPad = isPad(this);
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** A tablet: the large screen layouts, from the smallest width of 600dp on. */
    public static boolean isPad(Context context) {
        // Both SIZE_LARGE and SIZE_XLARGE pass, because the masked size values rise from small to
        // xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
