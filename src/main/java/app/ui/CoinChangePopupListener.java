/*
 * Handles a click by either signalling the coin-entry flow or opening a coin change popup,
 * depending on the session login flag. With "isLogin" true in the "session" preferences it
 * broadcasts an "EnterCoin" intent. Otherwise it builds an untitled, non-cancelable dialog showing
 * the amount, with username, password and confirmation fields, and hands its exit image and submit
 * button to other listeners that share this DialogHost.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.ca.cstore.client.R;

/**
  *
  * Coin change popup listener class
 */
final class CoinChangePopupListener implements View.OnClickListener {

    private DialogHost dlg=null;
    private int amount=0;

    CoinChangePopupListener(DialogHost host,int amount) {
        dlg=host;
        this.amount=amount;

    }

    @Override
    public final void onClick(View v) {
        // A missing preference reads as false, so an absent login flag takes the popup branch.
        if(dlg.context.getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("isLogin", false)){
            Intent intent = new Intent("EnterCoin");
            Bundle data = new Bundle();
            // The extras bundle is empty, so receivers get only the action name.
            intent.putExtras(data);
            dlg.context.sendBroadcast(intent);
        }else{

            String coin = ""+amount;
            View layout = ((LayoutInflater) dlg.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_changecoin, null);
            dlg.coinDialog = new Dialog(dlg.context);
            dlg.coinDialog.setCancelable(false);
            // Android requires window features to be requested before content is added, so this
            // call must stay ahead of addContentView.
            dlg.coinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.coinDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) dlg.coinDialog.findViewById(R.id.tvchangecoin))
                    .setText(dlg.context.getResources().getString(R.string.coinchange) + " " + coin + " Coin");
            EditText edusername = (EditText) dlg.coinDialog.findViewById(R.id.edUserName);
            EditText edpassword = (EditText) dlg.coinDialog.findViewById(R.id.edPassword);
            EditText edconfirmpass = (EditText) dlg.coinDialog.findViewById(R.id.edConfirmPass);
            ((ImageView) dlg.coinDialog.findViewById(R.id.imgexit)).setOnClickListener(new DismissClickListener3(dlg));
            ((Button) dlg.coinDialog.findViewById(R.id.btpusdcoin)).setOnClickListener(new PasswordConfirmListener(dlg,edconfirmpass,edpassword,edusername));
            dlg.alertDialog = dlg.coinDialog;
            dlg.coinDialog.show();

        }
        // This runs on both branches, so the host's base dialog closes whether or not the user is
        // logged in.
        dlg.baseDialog.dismiss();

    }
}
