/*
 * Shows one detail screen chosen by the integer extra "BUNDLE_TYPE": 102 hosts InquiryFragment
 * with three serializable extras, 103 hosts OfferwallDetailFragment and 104 hosts
 * SponsorshipDetailFragment. The activity closes at once if the SDK is not initialized or the type
 * is unknown. The title bar stays as the layout defines it until showTitle fills it and wires the
 * back arrow. Saved state is deliberately ignored, so a recreated activity rebuilds its fragment
 * from the intent only.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.detail.InquiryFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.OfferwallDetailFragment;
import com.fendabex.adiscope.core.offerwall.adv.detail.SponsorshipDetailFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.support.v4.app.FragmentActivity;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;

/**
 * The Common activity.
 * 알림참여현황상세(InquiryFragment), 광고(OfferwallDetailFragment), 스폰서십(SponsorshipDetailFragment) 상세 액티비티 입니다.
 *
 */
public class CommonActivity extends FragmentActivity {

    private int contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResId.getLayoutId(this, "nps_activity_common"));

        // SDK 가 준비되지 않은 경우 화면을 띄우지 않는다.
        if (!AdiscopeSdk.getInstance().isInitialized()) {
            finish();
            return;
        }

        // With no extras, contentType stays 0, which hits the default branch and closes the
        // screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            contentType = getIntent().getIntExtra("BUNDLE_TYPE", 0);
        }

        showContentForType();

        applyStatusBarStyle(this);
    }

    private void applyStatusBarStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            // The light-status-bar flag makes the status bar icons dark so they stay readable on
            // the white background set above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A value such as 0 or 101 falls to default and calls finish, so an unrecognized type never
     * shows an empty screen.
     */
    private void showContentForType() {
        switch (contentType) {
            case 102:
                // The raw ArrayList casts assume the caller put serializable lists under these
                // keys; a missing key yields null.
                addFragment(InquiryFragment.newInstance(
                        (CampaignDone) getIntent().getSerializableExtra("BUNDLE_INQUIRY_DONE_ITEM")
                        , (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_ONGOING_LIST")
                        , (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_COMPLETE_LIST")
                        ));
                break;

            case 103:
                addFragment(OfferwallDetailFragment.newInstance());
                break;

            case 104:
                addFragment(SponsorshipDetailFragment.newInstance());
                break;

            default:
                finish();
        }
    }

    /**
     * The fragment is added into the container with id "layout_content", so the layout set in
     * onCreate must define that id.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(ResId.getId(this, "layout_content"), fragment)
                .commit();
    }

    /**
     * Calling this again sets the text again and replaces the back-arrow listener; the debounced
     * listener ignores a second tap within one second.
     */
    public void showTitle(String title) {
        findViewById(ResId.getId(this, "layout_activity_title")).setVisibility(View.VISIBLE);

        TextView tv_title = findViewById(ResId.getId(this, "tv_activity_title"));
        tv_title.setText(title);

        findViewById(ResId.getId(this, "iv_activity_back_arrow")).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    /**
     * Not calling super skips the base class's state saving, so nothing is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 화면 재생성 시 복원하지 않는다
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 화면 재생성 시 복원하지 않는다
    }
}
