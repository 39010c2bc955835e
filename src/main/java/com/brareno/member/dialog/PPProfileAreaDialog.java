/*
 * Lets the member pick a profile area in two steps on one grid, district then county, and saves
 * the pick to the server. Each list comes from requestAreaList with a depth and a parent key, and
 * every response clears and refills the same adapter; depth 1 resets the selection, and depth 2
 * moves to county level and adds a back arrow. A county tap, or a district without counties,
 * completes selectArea and starts the task, whose getTask sends both keys; on success the dialog
 * closes and passes selectArea to the caller.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.adapter.PPAreaAdapter;

import java.util.List;

public class PPProfileAreaDialog extends PPTaskDialog<Boolean> implements AdapterView.OnItemClickListener {

    /**
     * Built once in onCreateView; each list load clears and refills it rather than swapping
     * adapters.
     */
    private PPAreaAdapter areaAdapter;

    /**
     * Given only to the adapter; the dialog itself never changes it.
     */
    private final MyArea myArea;
    private final PPCallback<MyArea> callback;

    /**
     * Null while no district has been picked. Holds the district, and later the county, of the
     * selection in progress.
     */
    private MyArea selectArea;

    /**
     * True once the counties of selectArea's district are shown, so the next tap picks the county.
     */
    private boolean countyLevel;

    public PPProfileAreaDialog(Context context, MyArea myArea, PPCallback<MyArea> callback) {
        super(context, callback);
        this.myArea = myArea;
        this.callback = callback;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_area);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_gridview;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {

        // Reads selectArea directly, so it must only run after a district pick has set it; the
        // county key is 0 when the district had no counties.
        return PPMemberApi.requestAreaUpdate(selectArea.getDistrictSrl(), selectArea.getCountySrl(), ppCallback);
    }

    @Override
    protected void onCreateView() {

        // Widens the dialog window to the full screen width before the grid is set up.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        PPGridView gridView = (PPGridView) findViewById(R.id.pp_gridview);
        areaAdapter = new PPAreaAdapter(getContext(), myArea);
        gridView.setAdapter(areaAdapter);

        gridView.setOnItemClickListener(this);

        // Loads the top-level district list, with 0 as the parent key.
        requestArea(1, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AreaItem areaItem = (AreaItem) parent.getAdapter().getItem(position);

        // Until the counties are shown, a tap is at district level. It starts a new selection and
        // loads that district's counties.
        if (!countyLevel) {
            // countyLevel changes only when a list arrives, so a second district tap made before
            // the counties come back still lands here and replaces selectArea.
            selectArea = new MyArea();
            selectArea.setDistrictSrl(areaItem.getSrl());
            selectArea.setDistrictName(areaItem.getName());
            requestArea(2, selectArea.getDistrictSrl());
        } else {
            selectArea.setCountySrl(areaItem.getSrl());
            selectArea.setCountyName(areaItem.getName());
            onTaskLoad();
        }
    }

    private void requestArea(final int depth, final long parentSrl) {

        PPCallbackDialog<List<AreaItem>> callback = new PPCallbackDialog<List<AreaItem>>(getContext(), null) {

            @Override
            public void onSuccess(List<AreaItem> response) {
                // Drops a stale county list: if the member went back (selectArea null) or tapped
                // another district before it arrived, the parent key no longer matches. For
                // example, tapping district 5 and then 7 quickly makes the reply for 5 fail the
                // check, because 5 != 7.
                if (depth == 2 && (selectArea == null || selectArea.getDistrictSrl() != parentSrl)) {
                    return;
                }
                areaAdapter.clear();

                for (AreaItem areaItem : response) {
                    areaAdapter.add(areaItem);
                }

                if (depth == 1) {
                    PPProfileAreaDialog.this.mBarTitle.setTitle(
                        PPProfileAreaDialog.this.getContext().getString(R.string.pp_profile_area));
                    PPProfileAreaDialog.this.mBarTitle.setPrevImageListener(null);
                    // Going back to districts discards any half-made selection.
                    selectArea = null;
                    countyLevel = false;
                } else {
                    countyLevel = true;
                    PPProfileAreaDialog.this.mBarTitle.setTitle(selectArea.getDistrictName());
                    PPProfileAreaDialog.this.mBarTitle.setPrevImageListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            requestArea(1, 0);
                        }
                    });

                    // A district without counties is saved at once with county key 0.
                    if (response.size() == 0) {
                        selectArea.setCountySrl(0);
                        PPProfileAreaDialog.this.onTaskLoad();
                    }
                }
            }

            @Override
            public void onFail(PPException e) {
                // On failure the grid keeps the list and the level it had before.
                PPMemberError.showErrorDialog(PPProfileAreaDialog.this.getContext(), e);
            }
        };

        AsyncTask<?, ?, ?> task = PPMemberApi.requestAreaList(depth, parentSrl, callback);
        callback.setTask(task);
    }

    @Override
    protected void onSuccess(Boolean response) {
        dismiss();
        callback.onSuccess(selectArea);
    }
}
