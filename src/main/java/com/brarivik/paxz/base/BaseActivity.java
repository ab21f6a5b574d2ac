/*
 * Gives the app's activities shared helpers. onCreate measures the screen width and then calls
 * initTitle, and onDestroy dismisses the single ProgressDialog that showProgressDialog creates on
 * first use and then reuses. Toast dialogs, confirmation dialogs and fragment transactions go
 * through the support fragment manager. The anims arrays used for navigation and fragments are
 * applied only when they hold at least two resource ids. obtainUserId reads the user through
 * BaseApplication.instance. showShareDialog builds an ACTION_SEND intent; when there is nothing
 * else to share, it attaches a screenshot written by screenshot.
 */
package com.brarivik.paxz.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.HaiWaiUDialogEnsure;
import com.brarivik.paxz.widget.HaiWaiUDialogToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the app's activities: title, toasts, dialogs, user id, navigation and fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected HaiWaiUAppTitleView appTitleView = null;
    protected String title = null;
    /** Screen width in pixels. */
    protected int screenWidth = 0;
    /**
     * Created by the first showProgressDialog call and kept for the activity's life, so repeated
     * calls update one dialog instead of stacking new ones.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Measured before initTitle runs, so an override of initTitle can already use screenWidth.
        screenWidth = ToolsContext.obtainScreenWidth(this);
        initTitle();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down, because a dialog still showing when its
        // window goes away would leak that window.
        closeProgressDialog();
        super.onDestroy();
    }

    /** Sets title; called in onCreate. */
    public void initTitle() {
    }

    public abstract void initView();

    public abstract void setListener();

    public abstract void loadContent();

    public abstract void recoverData(Bundle savedInstanceState);

    public void showToast(String message) {
        // Messages that ToolsDataValidate.isValidStr rejects are dropped without any toast.
        if (ToolsDataValidate.isValidStr(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(String message) {
        // Defaults to a non-cancelable dialog, so the back key cannot dismiss it and the caller
        // must call closeProgressDialog.
        showProgressDialog(message, false);
    }

    /** Shows the progress dialog, or updates its message when it is already showing. */
    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // The guard means a second call with a new message only changes the text of the dialog
        // already on screen.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so onDestroy and
        // fragments can call it at any time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToastDialog(String title, String message, String tag, HaiWaiUDialogToast.OnDialogToastListener listener) {
        // The tag becomes the dialog fragment's tag in the fragment manager, so findFragmentByTag
        // can find the dialog later.
        HaiWaiUDialogToast.newInstance(title, message, listener).show(getSupportFragmentManager(), tag);
    }

    public void showEnsureDialog(String message, String ensureText, String tag,
            HaiWaiUDialogEnsure.OnDialogEnsureListener ensureListener,
            HaiWaiUDialogEnsure.OnDialogEnsureCancelListener cancelListener,
            String cancelText, boolean cancelable) {
        HaiWaiUDialogEnsure dialog = HaiWaiUDialogEnsure.newInstance(message, ensureText, cancelText,
                ensureListener, cancelListener);
        // Controls whether the back key or a touch outside can dismiss the dialog without either
        // button being pressed.
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /** The signed-in user's id, or null. */
    public String obtainUserId() {
        // Loads and parses the stored user on every call, so the id follows the latest saved user;
        // null when the application instance is not set yet or no user is stored.
        ModelUser user = BaseApplication.instance == null ? null : BaseApplication.instance.obtainUser();
        return user == null ? null : user.getUserId();
    }

    /** Starts the intent; anims, when given, are {enter, exit}. */
    public void startIntent(Intent intent, int[] anims) {
        startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this
        // transition; an array shorter than two keeps the default animation.
        if (anims != null && anims.length >= 2) {
            overridePendingTransition(anims[0], anims[1]);
        }
    }

    public void closeCurrentActivity(int[] exitAnim) {
        // As in startIntent, the transition is overridden right after finish so that it applies to
        // this close.
        finish();
        if (exitAnim != null && exitAnim.length >= 2) {
            overridePendingTransition(exitAnim[0], exitAnim[1]);
        }
    }

    public void addFragment(Fragment fragment, String tag, int containerId, int[] anims) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (anims != null && anims.length >= 2) {
            ft.setCustomAnimations(anims[0], anims[1]);
        }
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, but the
        // change can then be lost when the activity state is restored.
        ft.add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment, int[] anims) {
        // A null fragment is ignored, so callers can pass the result of findFragmentByTag straight
        // in.
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (anims != null && anims.length >= 2) {
            ft.setCustomAnimations(anims[0], anims[1]);
        }
        ft.remove(fragment).commitAllowingStateLoss();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opens the system share chooser with what is given (any argument may be null): the title as
     * subject, the content and the url as text, the image (a content Uri) as stream. With no
     * content, url or image the screen as shown is shared as a PNG.
     */
    public void showShareDialog(String title, String content, String url, Uri imageUri, String chooserTitle) {
        // Example: showShareDialog("t", null, null, null, null) has nothing to share, so a
        // screenshot is taken; if it cannot be written, imageUri stays null and a text/plain share
        // with empty text is sent.
        if (imageUri == null && !ToolsDataValidate.isValidStr(content) && !ToolsDataValidate.isValidStr(url)) {
            imageUri = screenshot();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        for (String part : new String[] { content, url }) {
            if (ToolsDataValidate.isValidStr(part)) {
                // The newline is added only between two valid parts: content "a" with url "b"
                // gives "a\nb", and url "b" alone gives "b".
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Gives the app picked in the chooser read access to the content Uri for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The MIME type depends on whether a stream is attached, so text-only shares are offered
        // to text handlers.
        intent.setType(imageUri != null ? "image/*" : "text/plain");
        // A null chooserTitle falls back to a fixed default label.
        startActivity(Intent.createChooser(intent, chooserTitle != null ? chooserTitle : "分享"));
    }

    /** The window drawn into share.png in the cache, as the app's FileProvider uri; null if it cannot be written. */
    private Uri screenshot() {
        View view = getWindow().getDecorView();
        // Needs a window that has been laid out, because createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Every share writes over the same cache file, so only the latest screenshot is kept.
        File file = new File(getCacheDir(), "share.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // The authority is the package name plus ".fileprovider"; it must match a declared
        // FileProvider, or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }
}
