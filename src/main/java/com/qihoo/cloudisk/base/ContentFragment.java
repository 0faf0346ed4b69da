package com.qihoo.cloudisk.base;

/**
 * bindContent is package-private, so only subclasses in this package can implement it. The guide
 * pager calls it when a page is selected.
 */
public abstract class ContentFragment extends BaseFragment {
    /**
     * called when userSelected this fragment, do something to show the content.
     */
    abstract void bindContent();
}
