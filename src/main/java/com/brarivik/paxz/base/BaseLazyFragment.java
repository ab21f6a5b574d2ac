package com.brarivik.paxz.base;

/**
 * Fragment that loads its data in lazyLoad, called when it becomes visible to the user.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    protected boolean isVisible = false;
    protected boolean isViewPrepared = false;
    protected boolean hasLoadData = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    public abstract void lazyLoad();

    @Override
    public void initTitle() {
    }

    @Override
    public void hideKeyBoard() {
    }
}
