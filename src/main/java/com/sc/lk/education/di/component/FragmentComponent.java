package com.sc.lk.education.di.component;

import com.sc.lk.education.di.FragmentScope;

import dagger.Component;

@FragmentScope
@Component(dependencies = AppComponent.class)
public interface FragmentComponent {
}
