/*
 * Shows how many offline records of types BCC and Sales are waiting, each counted by its own
 * background query on the offline database and written into the matching EditText when it returns.
 * The two queries run independently, so either field may fill first.
 */
package com.raldarel.moduleDashboard.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldarel.R;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;

public class UploadDataInfoFrag extends Fragment {

    private Context context;
    private HomeInter inter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Cast to HomeInter on attach; an activity that does not implement it fails with
        // ClassCastException.
        inter = (HomeInter) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_upload_pending, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getOfflineSyncCountByType("BCC");
        getOfflineSyncCountByType("Sales");
    }

    /**
     * type selects both the query filter and, ignoring case, the field to fill; any other type is
     * counted but written nowhere.
     */
    private void getOfflineSyncCountByType(final String type) {
        new AsyncTask<Context, Void, Integer>() {
            @Override
            protected Integer doInBackground(Context... context) {
                OfflineDatabase offlineDatabase = OfflineDatabase.getOfflineDatabase(context[0]);
                return offlineDatabase.offlineDataSyncDao().getOfflineDataCountPerType(type);
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                // The screen was left before the count came; a new view counts again.
                if (getView() == null) return;

                // Both branches write the same text, since String.valueOf(0) is "0" too.
                if (count == 0) {
                    if (type.equalsIgnoreCase("BCC"))
                        getBccEditText().setText("0");
                    if (type.equalsIgnoreCase("Sales"))
                        getSalesEditText().setText("0");
                } else {
                    if (type.equalsIgnoreCase("BCC"))
                        getBccEditText().setText(String.valueOf(count));
                    if (type.equalsIgnoreCase("Sales"))
                        getSalesEditText().setText(String.valueOf(count));
                }
            }
        }.execute(context);
    }

    private EditText getBccEditText() {
        // The view is looked up on each call; callers must first have checked that getView() is
        // not null.
        return getView().findViewById(R.id.bccCount);
    }

    private EditText getSalesEditText() {
        return getView().findViewById(R.id.salesCount);
    }
}
