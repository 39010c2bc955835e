/*
 * Shows a help screen with three themed buttons and three themed images. Two buttons switch the
 * host activity's history sub-tab to the ongoing or complete view, and the third opens an inquiry
 * popup built from the host's attended and done campaigns. Views are looked up and listeners bound
 * in onActivityCreated, after onCreateView has inflated the layout, and every handler needs the
 * host to be an AdvancedOfferwallActivity.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.List;

/** Help screen. */
public class HelpFragment extends Fragment {
    // Buttons
    Button helpBtnOngoing;
    Button helpBtnComplete;
    Button helpBtnInquiry;

    /**
     * Takes no arguments, so no bundle setup is needed; everything the screen shows comes from the
     * layout and the host activity later on.
     */
    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name through ResId at run time. attachToRoot is false because
        // the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_help"), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before bindClickListeners, because the listeners are set on the
        // button fields that initViews assigns; both rely on getView() returning the view inflated
        // in onCreateView.
        initViews();
        bindClickListeners();
    }

    /**
     * Each button gets the same round theme background and the base text color, and each help
     * image gets its own theme drawable. findViewById results are used without null checks, so the
     * layout must contain all six ids.
     */
    private void initViews() {
        View v = getView();
        helpBtnOngoing = (Button) v.findViewById(ResId.getId(getActivity(), "btn_goto_ongoing"));
        helpBtnComplete = (Button) v.findViewById(ResId.getId(getActivity(), "btn_goto_complete"));
        helpBtnInquiry = (Button) v.findViewById(ResId.getId(getActivity(), "btn_goto_inquiry"));

        // Set customized background
        helpBtnOngoing.setBackgroundResource(ThemeResources.getThemeDrawable(
                getActivity(), "_bg_transparent_round"));
        helpBtnComplete.setBackgroundResource(ThemeResources.getThemeDrawable(
                getActivity(), "_bg_transparent_round"));
        helpBtnInquiry.setBackgroundResource(ThemeResources.getThemeDrawable(
                getActivity(), "_bg_transparent_round"));

        // Set customized text color
        helpBtnOngoing.setTextColor(ThemeResources.getBaseColor(getActivity()));
        helpBtnComplete.setTextColor(ThemeResources.getBaseColor(getActivity()));
        helpBtnInquiry.setTextColor(ThemeResources.getBaseColor(getActivity()));

        // Set customized image
        v.findViewById(ResId.getId(getActivity(), "iv_help1")).setBackgroundResource(
                ThemeResources.getThemeDrawable(getActivity(), "_ic_help1"));
        v.findViewById(ResId.getId(getActivity(), "iv_help2")).setBackgroundResource(
                ThemeResources.getThemeDrawable(getActivity(), "_ic_help2"));
        v.findViewById(ResId.getId(getActivity(), "iv_help3")).setBackgroundResource(
                ThemeResources.getThemeDrawable(getActivity(), "_ic_help3"));
    }

    /**
     * Every handler casts getActivity() to AdvancedOfferwallActivity, so hosting this fragment in
     * another activity throws a ClassCastException on the first click.
     */
    private void bindClickListeners() {
        helpBtnOngoing.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((AdvancedOfferwallActivity) getActivity()).selectHistorySubTab(
                        "VIEW_ONGOING");
            }
        });
        helpBtnComplete.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((AdvancedOfferwallActivity) getActivity()).selectHistorySubTab(
                        "VIEW_COMPLETE");
            }
        });
        helpBtnInquiry.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Show a history inquiry popup
                List<CampaignDone> ongoingList =
                        ((AdvancedOfferwallActivity) getActivity()).getAttendedCampaigns();
                List<CampaignDone> completeList =
                        ((AdvancedOfferwallActivity) getActivity()).getDoneCampaigns();
                // Both lists are copied into new ArrayLists before they reach the dialog, so it
                // gets its own list objects rather than the activity's; the CampaignDone elements
                // themselves are still shared.
                OfferwallDialogs.openInquiryLists(
                        getActivity(),
                        new ArrayList<CampaignDone>(ongoingList),
                        new ArrayList<CampaignDone>(completeList)
                );
            }
        });
    }
}
