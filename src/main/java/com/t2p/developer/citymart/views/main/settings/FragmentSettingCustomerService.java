/*
 * Shows a log reference code and a version line, and uploads the app's activity log tagged with
 * that code each time the screen resumes. onCreateView generates the code, replaces it with dashes
 * when write-external-storage permission is missing, and initView then shows it. onResume sends
 * the log file together with the code, and on a result other than the two listed codes it swaps
 * the shown code for dashes. onStop calls APIConnection.cancelTask to stop the API task.
 */
package com.t2p.developer.citymart.views.main.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;

import org.json.JSONObject;

public class FragmentSettingCustomerService extends Fragment {

    Button back_btn;
    TextView LogRefCode_text,LogRefCode_title,copy_right_text;
    /**
     * Holds the code that is shown to the user and sent with the upload; "--------" stands for no
     * usable code.
     */
    String refCode = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_service,container,false);
        refCode = Util.genLogReferenceCode();

        // The check runs after the code is generated, so without the permission the generated
        // value is simply discarded.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            refCode = "--------";
        }

        initView(view);
        setEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        APIConnection.hideAlertOnce();
        // Runs on every resume, so coming back to this screen uploads again with the refCode set
        // in onCreateView, which always runs first.
        APIConnection.UploadActivityLog(AppInstance.getLogger().getLogFile(), refCode,new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String APIName, int responseCode, String responseDescription, JSONObject response) {
                // Upload failed: neither a server failure (-50100) nor success (1)
                if(responseCode != -50100 && responseCode != 1){
                    refCode = "--------";
                    // The text view is updated along with the field because initView already
                    // showed the earlier code.
                    LogRefCode_text.setText(refCode);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        APIConnection.cancelTask();
    }

    private void initView(View view) {
        back_btn = (Button) view.findViewById(R.id.back_btn);
        LogRefCode_text = (TextView) view.findViewById(R.id.LogRefCode_text);
        LogRefCode_title = (TextView) view.findViewById(R.id.LogRefCode_title);
        copy_right_text = (TextView) view.findViewById(R.id.copy_right_text);

        LogRefCode_text.setText(refCode);

        // The placeholders are filled from the stored APPVERSION setting, which defaults to
        // "1.0.0", and from Util.getServerCode().
        String copy_right = "Copyright © 2018 City Rewards app version {{versioncode}} server {{servercode}}"
                .replace("{{versioncode}}",AppInstance.getConfiguration().getString("APPVERSION", "1.0.0"))
                .replace("{{servercode}}",Util.getServerCode());
        copy_right_text.setText(copy_right);
    }

    private void setEvent() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the back button to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
    }
}
