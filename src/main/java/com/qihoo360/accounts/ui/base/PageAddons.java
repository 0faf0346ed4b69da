/*
 * Runtime-retained annotation for types that lists BasePresenter subclasses, so code can read the
 * list by reflection while running.
 */
package com.qihoo360.accounts.ui.base;

import d.k.a.f.q.presenter.BasePresenter;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageAddons {
	Class<? extends BasePresenter>[] value();
}
