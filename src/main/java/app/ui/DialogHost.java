/*
 * Builds and shows the app's popups over one activity. Each show method inflates a layout into a
 * new untitled Dialog, fills its views from the arguments or the first three newestApps, attaches
 * any listener objects, each given this host, and shows the popup. Listeners read back the popups
 * kept in this object's fields, and the methods that store a popup do so before calling show.
 * showSuccess and showError dismiss the popup from showWaiting, and showSmsPayment dismisses the
 * previous payment popup. Although the class extends Dialog, none of its methods shows the host
 * itself.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import vn.ca.cstore.client.R;

/**
 * The success, error, waiting and payment popups read entries 0 to 2 of
 * HomeActivity.newestApps. That list must hold at least three items before any of them is
 * shown.
 */
public final class DialogHost extends Dialog {
    /**
     * The activity behind every popup: it supplies the inflater, the resources, the preferences
     * and the ImageLoader context.
     */
    public Activity activity;
    /**
     * Replaced by each showSuccess call; the earlier success popup is not dismissed there.
     */
    Dialog successDialog;
    private ImageView successImage1;
    private ImageView successImage2;
    private ImageView successImage3;
    /**
     * Set by showInputCoin, which creates a fresh popup on each call.
     */
    Dialog inputCoinDialog;
    Dialog lockedDialog;
    /**
     * Set by showBuyApp together with buyDialog and dialog.
     */
    Dialog buyAppDialog;
    /**
     * Kept across calls so the next showSmsPayment can dismiss the payment popup it replaces.
     */
    Dialog paymentDialog;
    Dialog titleDialog;
    /**
     * Null until showWaiting runs; showSuccess and showError dismiss it but never reset it to
     * null.
     */
    private Dialog waitingDialog;
    private ImageView waitImage1;
    private ImageView waitImage2;
    private ImageView waitImage3;
    private ImageView errorImage1;
    private ImageView errorImage2;
    private ImageView errorImage3;
    /**
     * Set by showError, and it is also what dialog holds right after that call.
     */
    Dialog errorDialog;
    // The names the listeners use: context and host are the activity; dialog is the popup shown
    // last, whose buttons' listeners close it; baseDialog is the success popup, buyDialog the buy
    // popup and detailDialog the payment popup. payDialog, coinDialog and alertDialog are the
    // popups that NumberCheckListener and CoinChangePopupListener open.
    public Activity context;
    Activity host;
    Dialog dialog;
    Dialog baseDialog;
    Dialog buyDialog;
    Dialog detailDialog;
    Dialog payDialog;
    Dialog coinDialog;
    Dialog alertDialog;

    /**
     * Passing the activity to super ties this Dialog to it; the three activity fields then all
     * refer to the same object.
     */
    public DialogHost(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.host = activity;
    }

    /**
     * Shows a titled popup with one button. The popup stays local, so NumberCheckListener receives
     * it along with the title instead of finding it in a field.
     */
    public final void showMessage(String title) {
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root size is dropped; addContentView then applies the
        // WRAP_CONTENT size given below.
        View v = li.inflate(R.layout.layout_alldialog,null);

        // Creating the layout Dialog
        Dialog dialog = new Dialog(this.activity);
        // Window features must be requested before any content is added, so this call has to come
        // before addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // These lookups work only after addContentView, since they search the dialog's content.
        TextView tvtitle = (TextView) dialog.findViewById(R.id.tvtitle);
        tvtitle.setText(title);
        Button bt = (Button) dialog.findViewById(R.id.btnall);

        // Initializing of listeners
        bt.setOnClickListener(new NumberCheckListener(this, title, dialog));
        dialog.show();
    }

    /**
     * Replaces any waiting popup with the success popup: three app tiles from newestApps and a
     * title that, for a nonzero coinAmount, states the amount and becomes tappable.
     */
    public final void showSuccess(int coinAmount) {
        // Null until the first showWaiting; once set it is never cleared, so later calls dismiss
        // the same popup again.
        if (this.waitingDialog != null) {
            this.waitingDialog.dismiss();
        }
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_suscess,null);
        this.successDialog = new Dialog(this.activity);
        this.successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.successDialog.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button btok = (Button) this.successDialog.findViewById(R.id.btn_ok);
        btok.setOnClickListener(new DismissListener(this));
        this.successImage1 = (ImageView) this.successDialog.findViewById(R.id.imgsusecc1);
        this.successImage2 = (ImageView) this.successDialog.findViewById(R.id.imgsusecc2);
        this.successImage3 = (ImageView) this.successDialog.findViewById(R.id.imgsuscess3);
        loadImage(HomeActivity.newestApps.get(0).imageUrl, this.successImage1);
        loadImage(HomeActivity.newestApps.get(1).imageUrl, this.successImage2);
        loadImage(HomeActivity.newestApps.get(2).imageUrl, this.successImage3);
        TextView tvtitle = (TextView) this.successDialog.findViewById(R.id.tvtitile);
        TextView tvsusess1 = (TextView) this.successDialog.findViewById(R.id.tvsusess1);
        TextView tvsuscess2 = (TextView) this.successDialog.findViewById(R.id.tvsuscess2);
        TextView tvsuscess3 = (TextView) this.successDialog.findViewById(R.id.tvsuscess3);
        tvsusess1.setText(HomeActivity.newestApps.get(0).text);
        tvsuscess2.setText(HomeActivity.newestApps.get(1).text);
        tvsuscess3.setText(HomeActivity.newestApps.get(2).text);
        // Example: coinAmount 0 shows only the buyappsuscess string and leaves the title
        // unclickable; coinAmount 50 shows that string, a fixed text, 50, " Coin. " and the
        // buyappsuscess1 string.
        if (coinAmount == 0) {
            tvtitle.setText(this.activity.getResources().getString(R.string.buyappsuscess));
            tvtitle.setClickable(false);
        } else {
            tvtitle.setText(this.activity.getResources().getString(R.string.buyappsuscess) + " s\u1ed1 Coin c\u1ee7a b\u1ea1n l\u00e0\u00a0 " + coinAmount + " Coin. " + this.activity.getResources().getString(R.string.buyappsuscess1));
        }
        // A listener makes the title clickable again, so a zero amount gets none.
        if (coinAmount != 0)
            tvtitle.setOnClickListener(new CoinChangePopupListener(this, coinAmount));
        // Each tile gets a separate listener class, and the error and payment popups use three
        // other classes.
        this.successImage1.setOnClickListener(new SuccessFirstAppListener(this));
        this.successImage2.setOnClickListener(new SuccessSecondAppListener(this));
        this.successImage3.setOnClickListener(new SuccessThirdAppListener(this));
        // Both fields are set before show, so they already hold this popup when any of its
        // listeners can run; baseDialog keeps it even after other popups replace dialog.
        this.dialog = this.baseDialog = this.successDialog;
        this.successDialog.show();
    }

    /**
     * Shows the same three app tiles as showSuccess in a non-cancelable error popup whose OK
     * button gets CloseDialogListener; it first dismisses any waiting popup.
     */
    public final void showError() {
        if (this.waitingDialog != null) {
            this.waitingDialog.dismiss();
        }
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_error,null);
        this.errorDialog = new Dialog(this.activity);
        // Not cancelable: the back key and taps outside do not close it, so it closes only when
        // code dismisses it.
        this.errorDialog.setCancelable(false);
        this.errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.errorDialog.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button btok = (Button) this.errorDialog.findViewById(R.id.btn_ok);
        btok.setOnClickListener(new CloseDialogListener(this));
        this.errorImage1 = (ImageView) this.errorDialog.findViewById(R.id.imgerror1);
        this.errorImage2 = (ImageView) this.errorDialog.findViewById(R.id.imgerror2);
        this.errorImage3 = (ImageView) this.errorDialog.findViewById(R.id.imgerror3);
        loadImage(HomeActivity.newestApps.get(0).imageUrl, this.errorImage1);
        loadImage(HomeActivity.newestApps.get(1).imageUrl, this.errorImage2);
        loadImage(HomeActivity.newestApps.get(2).imageUrl, this.errorImage3);
        TextView tverror1 = (TextView) this.errorDialog.findViewById(R.id.tverror1);
        TextView tverror2 = (TextView) this.errorDialog.findViewById(R.id.tverror2);
        TextView tverror3 = (TextView) this.errorDialog.findViewById(R.id.tverror3);
        tverror1.setText(HomeActivity.newestApps.get(0).text);
        tverror2.setText(HomeActivity.newestApps.get(1).text);
        tverror3.setText(HomeActivity.newestApps.get(2).text);
        this.errorImage1.setOnClickListener(new ErrorFirstAppListener(this));
        this.errorImage2.setOnClickListener(new ErrorSecondAppListener(this));
        this.errorImage3.setOnClickListener(new ErrorThirdAppListener(this));
        // Only dialog changes; baseDialog, buyDialog and detailDialog keep whatever popups they
        // held before.
        this.dialog = this.errorDialog;
        this.errorDialog.show();
    }

    /**
     * Shows the three app tiles with no buttons or tile listeners; the popup stays cancelable, and
     * a later showSuccess or showError dismisses it.
     */
    public final void showWaiting() {
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_waiting,null);
        // Each call overwrites waitingDialog without dismissing the previous popup, so later
        // dismissals reach only the newest one.
        this.waitingDialog = new Dialog(this.activity);
        this.waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.waitingDialog.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.waitImage1 = (ImageView) this.waitingDialog.findViewById(R.id.imgwait1);
        this.waitImage2 = (ImageView) this.waitingDialog.findViewById(R.id.imgwait2);
        this.waitImage3 = (ImageView) this.waitingDialog.findViewById(R.id.imgwait3);
        loadImage(HomeActivity.newestApps.get(0).imageUrl, this.waitImage1);
        loadImage(HomeActivity.newestApps.get(1).imageUrl, this.waitImage2);
        loadImage(HomeActivity.newestApps.get(2).imageUrl, this.waitImage3);
        TextView tvnamewait1 = (TextView) this.waitingDialog.findViewById(R.id.tvnamewait1);
        TextView tvnamewait2 = (TextView) this.waitingDialog.findViewById(R.id.tvnamewait2);
        TextView tvnamewait3 = (TextView) this.waitingDialog.findViewById(R.id.tvnamewait3);
        tvnamewait1.setText(HomeActivity.newestApps.get(0).text);
        tvnamewait2.setText(HomeActivity.newestApps.get(1).text);
        tvnamewait3.setText(HomeActivity.newestApps.get(2).text);
        this.waitingDialog.show();
    }

    /**
     * Shows the user's coins, the app's price and a result text with Buy and No-buy buttons; the
     * popup becomes both dialog and buyDialog.
     */
    public final void showBuyApp(String yourcoin, String appcoin, String buyAppResult) {
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_buyapp,null);
        this.buyAppDialog = new Dialog(this.activity);
        // Not cancelable, so the popup leaves the screen only when code dismisses it.
        this.buyAppDialog.setCancelable(false);
        this.buyAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width, with height fitted to the content.
        this.buyAppDialog.addContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView tvyourcoin = (TextView) this.buyAppDialog.findViewById(R.id.tvyourcoin);
        TextView tvappcoin = (TextView) this.buyAppDialog.findViewById(R.id.tvappcoin);
        TextView tvresult = (TextView) this.buyAppDialog.findViewById(R.id.tvresult);
        tvyourcoin.setText(yourcoin);
        tvappcoin.setText(appcoin);
        tvresult.setText(buyAppResult);
        Button btBuy = (Button) this.buyAppDialog.findViewById(R.id.btBuy);
        ((Button) this.buyAppDialog.findViewById(R.id.btNoBuy)).setOnClickListener(new DismissViewListener(this));
        btBuy.setOnClickListener(new BuyAppClickListener(this));
        // A later showError or showInputCoin moves dialog to its own popup but leaves buyDialog on
        // this one.
        this.dialog = this.buyDialog = this.buyAppDialog;
        this.buyAppDialog.show();
    }

    /**
     * Shows the user's coin and app price texts with an exit image and an Enter button, and
     * records the popup in inputCoinDialog and dialog.
     */
    public final void showInputCoin(String txtyourCoin, String txtappcoin) {
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.popup_inputcoin,null);
        this.inputCoinDialog = new Dialog(this.activity);
        this.inputCoinDialog.setCancelable(false);
        this.inputCoinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.inputCoinDialog.addContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((ImageView) this.inputCoinDialog.findViewById(R.id.imgexit)).setOnClickListener(new DismissClickListener2(this));
        TextView tvyourcoininput = (TextView) this.inputCoinDialog.findViewById(R.id.tvyourcoininput);
        TextView tvappcoininput = (TextView) this.inputCoinDialog.findViewById(R.id.tvappcoininput);
        tvyourcoininput.setText(txtyourCoin);
        tvappcoininput.setText(txtappcoin);
        ((Button) this.inputCoinDialog.findViewById(R.id.btEntercoi)).setOnClickListener(new InputCoinClickListener(this));
        this.dialog = this.inputCoinDialog;
        this.inputCoinDialog.show();
    }

    /**
     * Shows the SMS price and the target number, SMS and store buttons, and three app tiles; for a
     * logged-in session the note and store texts are hidden.
     */
    public final void showSmsPayment(String smsPrice, String tellNumber) {
        // Only the previous payment popup is dismissed here; any other popup still showing stays
        // on screen.
        if (this.paymentDialog != null) {
            this.paymentDialog.dismiss();
        }
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_paymain,null);
        this.paymentDialog = new Dialog(this.activity);
        this.paymentDialog.setCancelable(false);
        this.paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.paymentDialog.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView tvnote = (TextView) this.paymentDialog.findViewById(R.id.tvNote);
        LinearLayout layoutnote = (LinearLayout) this.paymentDialog.findViewById(R.id.layoutnote);
        TextView tvstore = (TextView) this.paymentDialog.findViewById(R.id.tvsystemstore);
        // Preferences file "session" in mode 0, MODE_PRIVATE; a missing isLogin key counts as not
        // logged in, so the note views then stay visible.
        SharedPreferences preferences = this.activity.getSharedPreferences("session", 0);
        if (preferences.getBoolean("isLogin", false)) {
            // INVISIBLE: the views are hidden but still take up layout space.
            tvnote.setVisibility(View.INVISIBLE);
            layoutnote.setVisibility(View.INVISIBLE);
            tvstore.setVisibility(View.INVISIBLE);
        }
        // Below, a tellNumber of 123 shows the titlenumber string, a space, 123 and a period.
        TextView tvtelnumber = (TextView) this.paymentDialog.findViewById(R.id.tvtelnumber);
        ((TextView) this.paymentDialog.findViewById(R.id.tvpaycoin)).setText(this.activity.getResources().getString(R.string.titlenumber) + " " + tellNumber + ".");
        // Example: smsPrice "10000" shows "10000 VND".
        tvtelnumber.setText(smsPrice + " VND");
        Button btnpaysms = (Button) this.paymentDialog.findViewById(R.id.btSms);
        Button btnpaycstore = (Button) this.paymentDialog.findViewById(R.id.btCStore);
        ((ImageView) this.paymentDialog.findViewById(R.id.imgexit)).setOnClickListener(new PopupPayDismisslistener(this));
        ImageView imageads1 = (ImageView) this.paymentDialog.findViewById(R.id.imageAds1);
        ImageView imageads2 = (ImageView) this.paymentDialog.findViewById(R.id.imageAds2);
        ImageView imageads3 = (ImageView) this.paymentDialog.findViewById(R.id.imageAds3);
        TextView tvtitleads1 = (TextView) this.paymentDialog.findViewById(R.id.titleAds1);
        TextView tvtitleads2 = (TextView) this.paymentDialog.findViewById(R.id.titleAds2);
        TextView tvtitleads3 = (TextView) this.paymentDialog.findViewById(R.id.titleAds3);
        loadImage(HomeActivity.newestApps.get(0).imageUrl, imageads1);
        loadImage(HomeActivity.newestApps.get(1).imageUrl, imageads2);
        loadImage(HomeActivity.newestApps.get(2).imageUrl, imageads3);
        tvtitleads1.setText(HomeActivity.newestApps.get(0).text);
        tvtitleads2.setText(HomeActivity.newestApps.get(1).text);
        tvtitleads3.setText(HomeActivity.newestApps.get(2).text);
        // Only the SMS listener receives the number; the other listeners here get just this host.
        btnpaysms.setOnClickListener(new ConfirmSendListener(this, tellNumber));
        btnpaycstore.setOnClickListener(new PayClickListener(this));
        imageads1.setOnClickListener(new PaymentFirstAppListener(this));
        imageads2.setOnClickListener(new PaymentSecondAppListener(this));
        imageads3.setOnClickListener(new PaymentThirdAppListener(this));
        // detailDialog keeps this popup after a later popup moves dialog.
        this.dialog = this.detailDialog = this.paymentDialog;
        this.paymentDialog.show();
    }

    /**
     * Shows a locked-account notice. The popup is stored in no field, and its OK button's listener
     * receives it directly.
     */
    public final void showLockedAccount() {
        LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_locked_acount,null);
        Dialog d = new Dialog(this.activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.addContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((Button) d.findViewById(R.id.btOK)).setOnClickListener(new DialogDismissClickListener(this, d));
        d.show();
    }

    /** Loads the image in the background through the app's image loader. */
    private void loadImage(String imageUrl, ImageView image) {
        new ImageLoader(this.activity).displayImage(imageUrl, image);
    }
}
