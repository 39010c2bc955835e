/*
 * Builds and submits a support inquiry form inside the offerwall activity. When opened with one
 * campaign, it pre-fills and locks the title and date; when opened without one, radio buttons
 * choose between ongoing, completed and other, and a spinner over the matching list fills title
 * and date from the chosen entry, while other lets the user type them. TextWatchers keep per-field
 * length counters which, together with the privacy toggle, decide whether the submit button is
 * enabled. On submit it strips the email, validates it, asks for confirmation, posts the form
 * through NetworkClient behind a loading overlay, and closes the activity once the success dialog
 * is dismissed.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSdk;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.NoOpDialogListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 문의 화면.
 *
 * <p>완료 캠페인 드롭다운 자동채움, 유형(진행/완료/기타) 라디오 분기,
 * 이메일 유효성 검증, 개인정보 수집·이용 동의를 처리한다.
 */
public class InquiryFragment extends Fragment {
    /**
     * Type codes for the three radio buttons: radio_type1 maps to ongoing, radio_type2 to
     * completed, radio_type3 to other.
     */
    private final int TYPE_ONGOING = 0;
    private final int TYPE_COMPLETE = 1;
    private final int TYPE_OTHER = 2;

    /**
     * The campaign the inquiry refers to; it comes from the arguments or from a spinner pick,
     * clearSelection resets it to null, and sendInquiry reads campaign key, network, trace id and
     * group or item id from it.
     */
    private CampaignDone doneItem = null;
    private ArrayList<CampaignDone> ongoingList = null;
    private ArrayList<CampaignDone> completeList = null;

    EditText campaignNameEdit;
    RadioGroup typeGroup;
    RadioButton type1Button;
    RadioButton type2Button;
    RadioButton type3Button;
    Spinner campaignSpinner;
    EditText participateDateEdit;
    EditText contentEdit;
    EditText userNameEdit;
    EditText eventIdEdit;
    EditText phoneNumberEdit;
    EditText orderNumberEdit;
    EditText emailEdit;
    EditText versionEdit;
    View privacyLayout;
    View privacyCheckView;
    View loadingLayout;
    View orderLayout;
    TextView titleRequireMark;
    TextView dateRequireMark;
    TextView contentLengthText;
    Button okButton;

    String campaignTitle;
    String participateDate;
    String content;
    String userName;
    String eventId;
    String phoneNumber;
    String orderNumber;
    String email;

    /**
     * Current text lengths of the required fields, kept by InputWatcher; updateSubmitButton
     * enables submit only when every one is above zero.
     */
    int titleLength;
    int dateLength;
    int contentLength;
    int userNameLength;
    int emailLength;

    boolean privacyChecked = false;
    /**
     * True between onActivityCreated and onDestroyView; network callbacks check it so they do not
     * touch views that are gone.
     */
    boolean viewAttached = false;
    /**
     * Starts as completed; the radio listener and selectDefaultType overwrite it before the form
     * is used.
     */
    int selectedType = TYPE_COMPLETE;

    /**
     * The three values travel as Serializable entries in the arguments Bundle, so they are
     * restored with the fragment; onCreate reads them back by the same keys.
     */
    public static InquiryFragment newInstance(
            CampaignDone done, ArrayList<CampaignDone> ongoingList, ArrayList<CampaignDone> completeList) {
        InquiryFragment inquiryFragment = new InquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable("DONE_ITEM", done);
        args.putSerializable("ONGOING_LIST", ongoingList);
        args.putSerializable("COMPLETE_LIST", completeList);
        inquiryFragment.setArguments(args);
        return inquiryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of the three may be null; every later use checks for null.
        this.doneItem = (CampaignDone) getArguments().getSerializable("DONE_ITEM");
        this.ongoingList = (ArrayList<CampaignDone>) getArguments().getSerializable("ONGOING_LIST");
        this.completeList = (ArrayList<CampaignDone>) getArguments().getSerializable("COMPLETE_LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_inquiry"), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewAttached = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are only reachable once the view exists, so the flag is set here before binding.
        viewAttached = true;
        ((CommonActivity) getActivity()).showTitle(getString(ResId.getStringId(getActivity(), "nps_offerwall_inquiry_title")));
        // The order matters: bindViews assigns the fields that bindListeners uses, and
        // selectDefaultType relies on the radio buttons from bindViews and on the watchers to
        // track lengths.
        bindViews();
        bindListeners();
        selectDefaultType();
    }

    private void bindViews() {
        View view = getView();

        campaignNameEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_campaign_name"
        ));
        typeGroup = (RadioGroup) view.findViewById(ResId.getId(
                getActivity(), "radio_group_type"
        ));
        campaignSpinner = (Spinner) view.findViewById(ResId.getId(
                getActivity(), "spinner_campaign_name"
        ));
        participateDateEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_participate_date"
        ));
        contentEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_content"
        ));
        userNameEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_user_name"
        ));
        eventIdEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_event_id"
        ));
        phoneNumberEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_phone_number"
        ));
        orderNumberEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_order_number"
        ));
        emailEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_email"
        ));
        versionEdit = (EditText) view.findViewById(ResId.getId(
                getActivity(), "edit_version"
        ));
        privacyLayout = view.findViewById(ResId.getId(
                getActivity(), "layout_check_privacy"
        ));
        privacyCheckView = view.findViewById(ResId.getId(
                getActivity(), "view_check_privacy"
        ));
        titleRequireMark = (TextView) view.findViewById(ResId.getId(
                getActivity(), "edit_campaign_name_require_mark"
        ));
        dateRequireMark = (TextView) view.findViewById(ResId.getId(
                getActivity(), "edit_participate_date_require_mark"
        ));
        orderLayout = view.findViewById(ResId.getId(
                getActivity(), "view_order_layout"
        ));
        loadingLayout = view.findViewById(ResId.getId(
                getActivity(), "layout_loading"
        ));

        // The version field is filled from the SDK and is not included in the submitted request.
        versionEdit.setText(Utils.getSdkVersion());

        contentLengthText = (TextView) view.findViewById(ResId.getId(getActivity(), "tv_content_length"));
        okButton = (Button) view.findViewById(ResId.getId(getActivity(), "btn_ok"));
        okButton.setBackgroundResource(ThemeResources.getButtonBackground(getActivity()));

        // With a fixed campaign the title and date are read-only and prefilled, so their required
        // marks and hints are removed.
        if (doneItem != null) {
            campaignNameEdit.setEnabled(false);
            titleRequireMark.setVisibility(View.GONE);
            dateRequireMark.setVisibility(View.GONE);
            campaignNameEdit.setHint("");
            participateDateEdit.setEnabled(false);
            participateDateEdit.setHint("");
            campaignNameEdit.setText(doneItem.getTitle());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // A done time of zero or less falls back to the attend time; the stored value is in
            // seconds and is multiplied by 1000 because Date expects milliseconds.
            long time = doneItem.getDoneTime() > 0 ? doneItem.getDoneTime() : doneItem.getAttendTime();
            participateDateEdit.setText(dateFormat.format(new Date(time * 1_000L)));

            // These texts are set before bindListeners attaches the watchers, so the length
            // counters are marked non-zero by hand to let the submit check pass.
            titleLength = 1;
            dateLength = 1;
        } else {
            // 라디오 기반 유형 선택 UI 표시
            typeGroup.setVisibility(View.VISIBLE);
            type1Button = (RadioButton) view.findViewById(ResId.getId(getActivity(), "radio_type1"));
            type2Button = (RadioButton) view.findViewById(ResId.getId(getActivity(), "radio_type2"));
            type3Button = (RadioButton) view.findViewById(ResId.getId(getActivity(), "radio_type3"));

            campaignSpinner.setVisibility(View.VISIBLE);
            campaignNameEdit.setVisibility(View.GONE);

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is matched against each button's id; an unmatched id leaves
                    // selectedType unchanged but still refreshes the fields.
                    if (checkedId == type1Button.getId()) {
                        selectedType = TYPE_ONGOING;
                    } else if (checkedId == type2Button.getId()) {
                        selectedType = TYPE_COMPLETE;
                    } else if (checkedId == type3Button.getId()) {
                        selectedType = TYPE_OTHER;
                    }
                    updateFieldsForType();
                }
            });

            campaignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every pick first wipes the previous campaign so a stale doneItem is never
                    // sent with a new title.
                    clearSelection();
                    CampaignDone selectedDone = null;
                    if (selectedType == TYPE_ONGOING) {
                        if (ongoingList != null && !ongoingList.isEmpty()) {
                            // The spinner's entries are built from this same list in
                            // populateSpinner, so the position indexes the matching campaign.
                            selectedDone = ongoingList.get(position);
                        }
                    } else if (selectedType == TYPE_COMPLETE) {
                        if (completeList != null && !completeList.isEmpty()) {
                            selectedDone = completeList.get(position);
                        }
                    }
                    // In the other type no list applies, selectedDone stays null, and selectItem
                    // leaves the fields empty.
                    selectItem(selectedDone);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    clearSelection();
                }
            });

            // Called before the watchers exist, which is why clearSelection zeroes the counters
            // itself rather than relying on the text change.
            updateFieldsForType();
        }
    }

    private void bindListeners() {
        // Only these five fields feed the submit check; event id, phone number and order number
        // are optional.
        campaignNameEdit.addTextChangedListener(new InputWatcher(campaignNameEdit));
        participateDateEdit.addTextChangedListener(new InputWatcher(participateDateEdit));
        contentEdit.addTextChangedListener(new InputWatcher(contentEdit));
        userNameEdit.addTextChangedListener(new InputWatcher(userNameEdit));
        emailEdit.addTextChangedListener(new InputWatcher(emailEdit));

        privacyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Each debounced tap flips the consent state, swaps the check drawable and
                // re-evaluates the submit button.
                privacyChecked = !privacyChecked;
                privacyCheckView.setBackgroundResource(
                        privacyChecked ? ThemeResources.getThemeDrawable(getActivity(), "_ic_check_on")
                                : ResId.getDrawableId(getActivity(), "nps_ic_check_off"));
                updateSubmitButton();
            }
        });

        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                validateAndSubmit();
            }
        });
    }

    private void updateSubmitButton() {
        // All five required fields must be non-empty and consent given; for example, filled fields
        // with privacyChecked false keep the button disabled.
        boolean enabled = titleLength > 0
                && dateLength > 0
                && contentLength > 0
                && userNameLength > 0
                && emailLength > 0
                && privacyChecked;
        okButton.setEnabled(enabled);
    }

    private void validateAndSubmit() {
        // Inputs are read first so the email check sees the space-stripped value.
        readInputs();
        if (!Utils.emailValidate(email)) {
            // Dialog type 13 is shown on an invalid email and the request is not sent.
            AlertDialogFragment dialog = OfferwallDialogs.createDialog(getActivity(), 13);
            dialog.show(getActivity().getFragmentManager(), "");
            return;
        }
        // Dialog type 22 asks for confirmation; the request is sent only from its confirm
        // callback.
        AlertDialogFragment dialog = OfferwallDialogs.createDialog(getActivity(), 22);
        dialog.setListener(new NoOpDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                sendInquiry();
            }
        });
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void sendInquiry() {
        // Media id and unit id joined by a pipe, for example "m1" and "u2" give "m1|u2", sent in
        // the sdkVersion parameter.
        String sdkVersion = AdiscopeSdk.getInstance().getMediaId() + "|" + AdvancedOfferwallActivity.getUnitId();
        String campaignKey = "";
        String network = "";
        String groupId = "";
        String itemId = "";
        String adiscopeTraceId = "";
        // Without a campaign, such as the other type, every campaign field is sent as an empty
        // string.
        if (doneItem != null) {
            campaignKey = doneItem.getCampaignKey();
            network = doneItem.getNetwork();
            adiscopeTraceId = doneItem.getAdiscopeTraceId();
            // Exactly one of item id and group id is filled: a sponsorship supplies the item id,
            // otherwise the campaign's group id is used.
            if (doneItem.getSponsorshipItem() != null) {
                itemId = doneItem.getSponsorshipItem().getItemId() + "";
                groupId = "";
            } else {
                groupId = doneItem.getGroupId() + "";
                itemId = "";
            }
        }
        // The loading overlay stays up until one of the callbacks hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        Executor<Void> inquiry = NetworkClient.getApi().submitInquiry(
                campaignKey, campaignTitle, network, userName, content, email, sdkVersion,
                eventId, phoneNumber, participateDate, groupId, itemId, adiscopeTraceId, orderNumber);

        NetworkClient.getInstance().request(inquiry, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> call, Response<Void> response) {
                // If the view was destroyed while the request ran, the result is dropped without
                // touching views.
                if (!viewAttached) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    showCompleteDialog();
                } else {
                    // A non-successful reply reports its status code, for example 500 becomes
                    // "server: 500".
                    String msg = "server: " + response.code();
                    OfferwallDialogs.showUnknownErrorDialog(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Executor<Void> call, Throwable t) {
                if (!viewAttached) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                OfferwallDialogs.showServerErrorDialog(getActivity());
            }
        });
    }

    /**
     * Returns quietly when the fragment is detached; otherwise dialog type 21 is shown and
     * dismissing it finishes the activity.
     */
    private void showCompleteDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialogFragment dialog = OfferwallDialogs.createDialog(getActivity(), 21);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void readInputs() {
        campaignTitle = campaignNameEdit.getText().toString();
        participateDate = participateDateEdit.getText().toString();
        content = contentEdit.getText().toString();
        userName = userNameEdit.getText().toString();
        eventId = eventIdEdit.getText().toString();
        phoneNumber = phoneNumberEdit.getText().toString();
        orderNumber = orderNumberEdit.getText().toString();
        // 이메일의 공백을 모두 제거
        email = emailEdit.getText().toString();
        email = email.replace(" ", "");
        emailEdit.setText(email);
    }

    private void clearSelection() {
        this.doneItem = null;
        // Clearing the texts also fires the watchers once they are attached; the counters are
        // zeroed and the button disabled directly so this works before that too.
        campaignNameEdit.setText("");
        titleLength = 0;
        participateDateEdit.setText("");
        dateLength = 0;
        okButton.setEnabled(false);
    }

    private void updateFieldsForType() {
        // Switching type always discards the current campaign, title and date before the new list
        // or free-text mode is set up.
        clearSelection();
        switch (selectedType) {
            case TYPE_ONGOING:
                // Passes the list unchecked; populateSpinner treats a null list as empty.
                populateSpinner(ongoingList);
                // Ongoing and completed both use the spinner with locked, watcher-filled title and
                // date fields; only the list differs.
                campaignSpinner.setVisibility(View.VISIBLE);
                campaignNameEdit.setVisibility(View.GONE);
                campaignNameEdit.setEnabled(false);
                participateDateEdit.setEnabled(false);
                titleRequireMark.setVisibility(View.GONE);
                dateRequireMark.setVisibility(View.GONE);
                break;
            case TYPE_COMPLETE:
                populateSpinner(completeList);
                campaignSpinner.setVisibility(View.VISIBLE);
                campaignNameEdit.setVisibility(View.GONE);
                campaignNameEdit.setEnabled(false);
                participateDateEdit.setEnabled(false);
                titleRequireMark.setVisibility(View.GONE);
                dateRequireMark.setVisibility(View.GONE);
                break;
            case TYPE_OTHER:
                // The other type hides the spinner and lets the user type title and date, which
                // become required again.
                campaignSpinner.setVisibility(View.GONE);
                campaignNameEdit.setVisibility(View.VISIBLE);
                campaignNameEdit.setEnabled(true);
                participateDateEdit.setEnabled(true);
                titleRequireMark.setVisibility(View.VISIBLE);
                dateRequireMark.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void selectItem(CampaignDone item) {
        // A null item leaves the cleared fields untouched; otherwise the title and formatted time
        // are written, and the watchers turn them into non-zero counts.
        if (item != null) {
            this.doneItem = item;
            campaignNameEdit.setText(doneItem.getTitle());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            long time = doneItem.getDoneTime() > 0 ? doneItem.getDoneTime() : doneItem.getAttendTime();
            participateDateEdit.setText(dateFormat.format(new Date(time * 1_000L)));
        }
    }

    private void populateSpinner(ArrayList<CampaignDone> items) {
        ArrayList<String> titleList = new ArrayList<>();
        // A null list is iterated as an empty one, so the spinner then gets an empty adapter.
        for (CampaignDone item : items != null ? items : new ArrayList<CampaignDone>()) {
            titleList.add(item.getTitle());
        }
        ArrayAdapter adapter = new ArrayAdapter<>(
                getContext(), ResId.getLayoutId(getActivity(), "nps_list_item_spinner"), titleList);
        campaignSpinner.setAdapter(adapter);
        // The spinner is disabled when there is nothing to choose.
        campaignSpinner.setEnabled(!titleList.isEmpty());
    }

    private void selectDefaultType() {
        // A campaign passed in needs no type choice, so the radio setup is skipped.
        if (doneItem != null) {
            return;
        }
        // Completed is preferred, then ongoing, then other; for example an empty completed list
        // and two ongoing entries select ongoing.
        if (completeList != null && completeList.size() > 0) {
            selectedType = TYPE_COMPLETE;
            type2Button.setChecked(true);
            updateFieldsForType();
        } else if (ongoingList != null && ongoingList.size() > 0) {
            selectedType = TYPE_ONGOING;
            type1Button.setChecked(true);
            updateFieldsForType();
        } else if (type3Button != null) {
            selectedType = TYPE_OTHER;
            type3Button.setChecked(true);
            updateFieldsForType();
        }
    }

    public InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern is compiled on every call and the whole inserted chunk must match the
            // listed character set.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]*$");
            if (!pattern.matcher(source).matches()) {
                // Returning an empty string rejects the inserted text, while returning null keeps
                // it unchanged, as the InputFilter contract defines.
                return "";
            }
            return null;
        }
    };

    /**
     * One watcher per field; it tells the fields apart by the id of the view it was built with.
     */
    class InputWatcher implements TextWatcher {
        private View watchedView;

        private InputWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = watchedView.getId();
            int length = s.length();
            // Each id is resolved through ResId by name on every change, so these names must match
            // the ones used in bindViews.
            if (id == ResId.getId(getActivity(), "edit_campaign_name")) {
                titleLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_participate_date")) {
                dateLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_content")) {
                contentLength = length;
                // The counter label shows the current length against 300, for example "42 / 300".
                contentLengthText.setText(String.format("%d / 300", s.length()));
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_user_name")) {
                userNameLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_email")) {
                emailLength = length;
                updateSubmitButton();
            }
        }
    }
}
