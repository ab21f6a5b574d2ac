/*
 * Gives fragments the same helpers as BaseActivity. The progress dialog is delegated to the host
 * when the host is a BaseActivity, and the fragment manager is used for toast dialogs and for
 * removing the fragment. onCreate calls initTitle before any view exists. onCreateView builds a
 * new full-size vertical LinearLayout each time and keeps it in parentVG. Helpers that need the
 * host or its fragment manager do nothing while the fragment is detached.
 */
package com.brarivik.paxz.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.HaiWaiUDialogToast;

import java.util.List;

/**
 * Base of the app's fragments; onCreateView returns parentVG, a vertical LinearLayout that
 * subclasses inflate into.
 */
public abstract class BaseFragment extends Fragment {

    protected String title = null;
    protected HaiWaiUAppTitleView appTitleView = null;
    protected LinearLayout parentVG = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt on every onCreateView, so parentVG always points at the view hierarchy currently
        // in use.
        parentVG = new LinearLayout(getActivity());
        parentVG.setOrientation(LinearLayout.VERTICAL);
        parentVG.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return parentVG;
    }

    @Override
    public void onDestroyView() {
        // The host has a single dialog, so this closes it even if it was opened by the activity or
        // by another fragment.
        closeProgressDialog();
        super.onDestroyView();
    }

    public abstract void initTitle();

    public abstract void initView(View view);

    public abstract void setListener();

    public abstract void loadContent();

    public abstract void recoverData(Bundle savedInstanceState);

    public abstract void hideKeyBoard();

    public void showToast(String message) {
        if (getActivity() != null && ToolsDataValidate.isValidStr(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the progress dialog of the activity (a BaseActivity), or updates its message. */
    public void showProgressDialog(String message) {
        // instanceof is also false for a null activity, so a detached fragment shows nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(message);
        }
    }

    public void closeProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
    }

    public void showToastDialog(String title, String message, String tag, HaiWaiUDialogToast.OnDialogToastListener listener) {
        // getFragmentManager returns null once the fragment is detached, and then no dialog is
        // shown.
        if (getFragmentManager() != null) {
            HaiWaiUDialogToast.newInstance(title, message, listener).show(getFragmentManager(), tag);
        }
    }

    /** The signed-in user's id, or null. */
    public String obtainUserId() {
        // Loads the stored user on every call; null before the application instance exists or when
        // no user is stored.
        ModelUser user = BaseApplication.instance == null ? null : BaseApplication.instance.obtainUser();
        return user == null ? null : user.getUserId();
    }

    /** Removes this fragment from its activity; anims, when given, are {enter, exit}. */
    public void closeCurrentFragment(int[] anims) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (anims != null && anims.length >= 2) {
            ft.setCustomAnimations(anims[0], anims[1]);
        }
        // Removes this fragment itself; commitAllowingStateLoss lets the removal run even after
        // the host has saved its state.
        ft.remove(this).commitAllowingStateLoss();
    }

    public void closeCurrentFragmentUseDefaultAnim() {
        // Passing null anims skips custom animations, so the fragment manager's default applies.
        closeCurrentFragment(null);
    }

    /** Appends every item of source to target; a null source adds nothing. */
    public void addObjectArrayToList(List<Object> target, List<?> source) {
        if (source != null) {
            // target must not be null; the items are appended in source order.
            target.addAll(source);
        }
    }

    /** Opens url in ActivityWeb; its result comes back to onActivityResult under requestCode. */
    public void enterWebForResult(String url, int requestCode) {
        if (getActivity() != null) {
            // The url is passed as the "url" extra, so ActivityWeb has to read it under that key.
            startActivityForResult(new android.content.Intent(getActivity(), com.brarivik.paxz.view.ActivityWeb.class)
                    .putExtra("url", url), requestCode);
        }
    }
}
