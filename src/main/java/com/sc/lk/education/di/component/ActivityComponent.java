/*
 * A Dagger component, depending on AppComponent's exposed bindings, that injects fields into the
 * registration, login, user edit and user info activities.
 */
package com.sc.lk.education.di.component;

import com.sc.lk.education.di.ActivityScope;
import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.education.ui.activity.ModifyUserActivity;
import com.sc.lk.education.ui.activity.RegistActivity;
import com.sc.lk.education.ui.activity.UserInfoActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class)
public interface ActivityComponent {
    void inject(RegistActivity activity);

    void inject(LoginActivity activity);

    void inject(ModifyUserActivity activity);

    void inject(UserInfoActivity activity);
}
