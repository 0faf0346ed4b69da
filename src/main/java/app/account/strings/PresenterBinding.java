package app.account.strings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import d.k.a.f.q.presenter.BasePresenter;

/**
 * Names the presenters of an account page; AppViewActivity reads it when it creates the page and
 * makes one instance of each.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PresenterBinding {
    Class<? extends BasePresenter>[] value();
}
