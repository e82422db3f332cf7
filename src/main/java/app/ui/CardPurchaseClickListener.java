/*
 * Handles the purchase button of a card dialog: it closes the dialog, sends a tracker event when a
 * tracker exists, and then starts the activity's SendCardTask for the chosen product.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class CardPurchaseClickListener implements View.OnClickListener {
			private CoinEnterActivity activity;
			private Dialog dialog;
			private String productId;
			private String productName;
			private String productPrice;
			
			
			CardPurchaseClickListener(CoinEnterActivity u,Dialog d,String id,String name,String price) {
				activity = u;
				dialog=d;
				productId=id;
				productName=name;
				productPrice=price;
				
			}

			

			public final void onClick(View v) {
				dialog.dismiss();

					if (activity.tracker != null) {
						activity.tracker.sendEvent("CleverStore",
								"PurchaseCard - click", "PurchaseCard", 1L);
					}
						                  // Username and ID come from the "session" preferences
						                  // and default to empty strings when absent; the other
						                  // arguments are fixed literals and the device IMEI.
						                  activity.new SendCardTask(productId,productName,productPrice,activity.fullTransactionId,"alexm","99999999999999","user@mail.example",activity.getSharedPreferences("session", 0).getString("isUsername",""),activity.getSharedPreferences("session",0).getString("isID", ""),activity.getDeviceImei()).execute();
			}
		}
