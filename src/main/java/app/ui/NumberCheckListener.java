package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import vn.ca.cstore.client.R;

/**
  *
  * The number check listener class
 */
final class NumberCheckListener implements View.OnClickListener {

    private DialogHost dlg = null;
    private String message = null;
    private Dialog popup=null;


    NumberCheckListener(DialogHost host, String message,Dialog popup) {
        this.dlg = host;
        this.message = message;
        this.popup=popup;
    }

    @Override
    public final void onClick(View v) {

        // message must be non-null. Only the not-found text opens the pay dialog.
        if(message.equals(dlg.context.getResources().getString(R.string.notfoundnumber))){
            View layout = ((LayoutInflater) dlg.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_paybystsytem, null);
            dlg.payDialog = new Dialog(dlg.context);
            dlg.payDialog.setCancelable(false);
            // It must be requested before content is added to the dialog.
            dlg.payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.payDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button button = (Button) dlg.payDialog.findViewById(R.id.bttore);
            ((ImageView) dlg.payDialog.findViewById(R.id.imgexit)).setOnClickListener(new AlertDismissClickListener(dlg));
            // Its store button pays from the account, as the payment popup's store button does.
            dlg.dialog = dlg.alertDialog = dlg.payDialog;
            button.setOnClickListener(new PayClickListener(dlg));
            // The dialog cannot be cancelled with Back, so it closes only through the exit icon or
            // the button listeners wired above.
            dlg.payDialog.show();

        }else if(message.equals(dlg.context.getResources().getString(R.string.downloadagain))){
        }
        // The original popup is dismissed on every path, whether or not a new dialog was shown.
        popup.dismiss();
    }
}
