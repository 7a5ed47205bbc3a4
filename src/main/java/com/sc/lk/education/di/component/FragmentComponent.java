/*
 * A Dagger component that injects UserFragment's fields from what AppComponent exposes.
 */
package com.sc.lk.education.di.component;

import com.sc.lk.education.di.FragmentScope;
import com.sc.lk.education.ui.fragment.UserFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = AppComponent.class)
public interface FragmentComponent {
    void inject(UserFragment fragment);
}
