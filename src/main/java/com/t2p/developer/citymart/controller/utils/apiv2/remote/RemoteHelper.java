/*
 * Shows a failure dialog whose button retries the call through the Remote this helper was built
 * with, passing the same callback so the retry reports back the same way.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

import android.content.Context;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.utils.dialog.AlertDialog;

import retrofit2.Call;

public class RemoteHelper<T> {

    private Remote<T> remote;

    /**
     * The constructor is package-private, so code outside this package obtains helpers through
     * RemoteImpl.
     */
    RemoteHelper(Remote<T> remote){
        this.remote = remote;
    }

    public void showReconnectDialog(Context context, final String apiName, final Call<T> call, final RemoteCallback<T> remoteCallback){

        // With a null context, nothing is shown and no retry happens.
        if(null != context){
            AlertDialog dialog = new AlertDialog();
            dialog.setButtonText(context.getString(R.string.reconnect_btn_text));
            dialog.showAlertWithIcon(context.getString(R.string.reconnect_text),"FAIL",
                    view -> remote.reconnect(apiName, call, remoteCallback));
        }
    }


    public Remote<T> getRemote() {
        return remote;
    }

    public void setRemote(Remote<T> remote) {
        this.remote = remote;
    }
}
