/*
 * A parameterless action that QrLoginPresenter hands to its view as screen button handlers.
 */
package d.k.a.f.q.presenter;

public interface Action10 {

    void call();

}
