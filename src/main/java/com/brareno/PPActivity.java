package com.brareno;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.widget.PPTitleBar;

/**
 * Screen that hosts one SDK fragment under a title bar.
 * <p>
 * Extras: "content" (fragment class name, required), "bundle" (its arguments), "title" and
 * "isCloseButton" (copied into the arguments when these lack them), "appKill" (when true at
 * finish, the whole app is closed).
 * <p>
 * The result follows PPCallbackManager: "value" for success, "exception" for failure; back or
 * close without a result is a cancel.
 */
public class PPActivity extends Activity implements FragmentManager.OnBackStackChangedListener {
    protected static PPLogger logger = PPLoggerFactory.getLogger(PPActivity.class);

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CLOSE_BUTTON = "isCloseButton";
    public static final String EXTRA_APP_KILL = "appKill";

    /**
     * A framework id, so the fragment container keeps the same id when the activity is recreated.
     */
    private static final int CONTENT_ID = android.R.id.tabcontent;

    public PPTitleBar barTitle;

    private final View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through onBackPressed so a PPFragment can still keep the key.
            onBackPressed();
        }
    };

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancels with no data; any stacked screens go with the activity.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set; the window's own title is dropped for the title bar
        // built below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        barTitle = new PPTitleBar(this);
        root.addView(barTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        container.setId(CONTENT_ID);
        // Zero height with weight 1 makes the container fill whatever height the title bar leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            // setTitle reaches the bar through onTitleChanged.
            setTitle(title);
            barTitle.setVisibility(View.VISIBLE);
        } else {
            barTitle.setVisibility(View.GONE);
        }

        // Registered before any transaction, so the bar's back mark follows every push and pop;
        // removed again in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(this);

        // After a recreation the fragment manager restores the content itself.
        if (savedInstanceState != null) {
            // On recreation the restored fragments attach inside super.onCreate, while barTitle is
            // still null, so onAttachFragment skipped them and the bar is set here instead.
            updateTitleBar(getCurrentFragment());
            return;
        }

        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (TextUtils.isEmpty(content)) {
            finishWithException(new PPException(-1, "PPActivity needs the extra 'content'"));
            return;
        }

        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Intent extras only fill gaps: a value already in the "bundle" extra wins.
        if (!TextUtils.isEmpty(title) && !bundle.containsKey(EXTRA_TITLE)) {
            bundle.putString(EXTRA_TITLE, title);
        }
        // Copied only when the extra exists, so a fragment can tell an absent flag from false.
        if (intent.hasExtra(EXTRA_CLOSE_BUTTON) && !bundle.containsKey(EXTRA_CLOSE_BUTTON)) {
            bundle.putBoolean(EXTRA_CLOSE_BUTTON, intent.getBooleanExtra(EXTRA_CLOSE_BUTTON, false));
        }

        setContent(content, bundle);
    }

    /**
     * Drops every screen on the back stack and shows this fragment alone.
     */
    public void setContentClear(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        // Queued, so the pop runs before the replace below even when called from a fragment.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Same rule as newFragment: a fragment shown here always has arguments.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fm.beginTransaction().replace(CONTENT_ID, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Replaces the current screen with the fragment of class name tag, without a way back.
     */
    public void setContent(String tag, Bundle arg) {
        Fragment fragment = newFragment(tag, arg);
        if (fragment == null) {
            return;
        }
        // Not added to the back stack, so back never returns to the replaced screen.
        // commitAllowingStateLoss lets this run after the state is saved; the change is then lost
        // if the activity is recreated.
        getFragmentManager().beginTransaction().replace(CONTENT_ID, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Shows the fragment of class name tag on top of the current screen; back returns to it.
     */
    public void addContent(String tag, Bundle arg) {
        Fragment fragment = newFragment(tag, arg);
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(CONTENT_ID, fragment, tag);
        // The entry is named by the tag; back pops it and shows the screen underneath again.
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Whether the current screen wants the close mark; screens that are not a PPFragment follow
     * the extra "isCloseButton".
     */
    public boolean isCloseButtonVisible() {
        return isCloseButtonVisible(getCurrentFragment());
    }

    private boolean isCloseButtonVisible(Fragment fragment) {
        if (fragment instanceof PPFragment) {
            return ((PPFragment) fragment).isCloseButtonVisible();
        }
        // With the extra absent the close mark is hidden.
        return getIntent().getBooleanExtra(EXTRA_CLOSE_BUTTON, false);
    }

    private Fragment newFragment(String className, Bundle arg) {
        // Arguments are always set: PPFragment reads them without a null check.
        Bundle args = arg != null ? arg : new Bundle();
        try {
            // Fails for a class name that does not exist or has no public no-argument constructor.
            return Fragment.instantiate(this, className, args);
        } catch (Exception e) {
            logger.e("content '%s' cannot be created", e, className);
            // Any failure ends the whole activity with the error, even when a later screen is
            // being added; null tells the caller to skip its transaction.
            finishWithException(new PPException(-1, "content cannot be created: " + className, e));
        }
        return null;
    }

    private Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(CONTENT_ID);
    }

    private void updateTitleBar(Fragment fragment) {
        // Null while super.onCreate restores fragments, before the bar is built.
        if (barTitle == null) {
            return;
        }
        // The back mark gets a listener only when there is a stacked screen to go back to.
        barTitle.setPrevImageListener(getFragmentManager().getBackStackEntryCount() > 0 ? prevListener : null);
        barTitle.setCloseImageListener(isCloseButtonVisible(fragment) ? closeListener : null);
    }

    private void finishWithException(PPException e) {
        Intent data = new Intent();
        data.putExtra("exception", e);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Called before the fragment's view exists, once its arguments are set.
        updateTitleBar(fragment);
    }

    @Override
    public void onBackStackChanged() {
        updateTitleBar(getCurrentFragment());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (barTitle != null) {
            barTitle.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A PPFragment may keep the back key for itself.
        if (fragment instanceof PPFragment && !((PPFragment) fragment).isBackPressed()) {
            return;
        }
        // Stacked screens are popped one by one before back finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens started from here with a registered callback report back through the manager.
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (isAppKill()) {
            try {
                // Closes the calling activities of the app as well.
                finishAffinity();
                return;
            } catch (IllegalStateException e) {
                // finishAffinity refuses when a result was set; finish this screen only.
                logger.w("finishAffinity failed", e);
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
        // isFinishing keeps a configuration-change recreation from killing the process; the kill
        // comes after super.onDestroy.
        if (isFinishing() && isAppKill()) {
            Process.killProcess(Process.myPid());
        }
    }

    private boolean isAppKill() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_APP_KILL, false);
    }
}
