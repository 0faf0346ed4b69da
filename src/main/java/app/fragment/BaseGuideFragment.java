/*
 * A guide page whose animation a caller starts through startAnimation.
 */
package app.fragment;

public abstract class BaseGuideFragment extends BaseFragment {
    public abstract void startAnimation();
}
