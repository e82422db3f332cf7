/*
 * Side menu that routes taps to category lists, info pages and account screens, and shows either
 * the signed-in or the signed-out set of account items. One onClick serves every tappable view and
 * switches on its id. All category rows except games open CategoryActivity with a different
 * CATEGORY extra, while the account items read isLogin from the "session" preferences at tap time.
 * The same login check sets the icon, texts and coin row in onCreate and again in onResume, so a
 * login or logout done in another screen shows when the user returns. LogoutConfirmListener
 * changes the package-visible views directly.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import vn.ca.cstore.client.R;

public class MenuCategoryActivity2 extends BaseActivity implements
		OnClickListener {

	/**
	 * Package-visible, like usernameText, registerText and loginIcon, because
	 * LogoutConfirmListener hides or resets them after logout.
	 */
	LinearLayout enterCoinLayout;
	private LinearLayout gameLayout;
	private LinearLayout bookLayout;
	private LinearLayout businessLayout;
	private LinearLayout entertainmentLayout;
	private LinearLayout educationLayout;
	private LinearLayout healLayout;
	private LinearLayout lifeLayout;
	private LinearLayout musicLayout;
	private LinearLayout socialLayout;
	private LinearLayout newsLayout;
	private LinearLayout photographyLayout;
	private LinearLayout shoppingLayout;
	private LinearLayout sportLayout;
	private LinearLayout toolLayout;
	private LinearLayout travelLayout;
	private LinearLayout cleverstoreNewsLayout;
	private LinearLayout termsLayout;
	private LinearLayout policyLayout;
	private LinearLayout contactLayout;
	private LinearLayout loginLayout;
	private LinearLayout registerLayout;
	private ImageView androidButton;
	private ImageView coinReceiverButton;
	private ImageView aboutButton;
	private ImageView backButton;
	/**
	 * usernameText shows the stored username when signed in; registerText then reads as log out,
	 * since the register row doubles as the logout entry.
	 */
	TextView usernameText, registerText;
	ImageView loginIcon;

	/**
	 * Binds every view, applies the login state and makes this activity the listener. The views
	 * must be found before the login branch uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_category_wap);
		
		loginIcon = (ImageView) findViewById(R.id.icon_login);

		// Called in onCreate, so it sets the animation for this menu's own entry.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);

		enterCoinLayout = (LinearLayout) findViewById(R.id.item_enter_coin);
		// The listener is set even when signed out; the row is hidden then, so it cannot be
		// tapped.
		enterCoinLayout.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(this);

		loginLayout = (LinearLayout) findViewById(R.id.item_login);
		loginLayout.setOnClickListener(this);

		// What the register row does depends on the login state, which onClick decides at tap
		// time.
		registerLayout = (LinearLayout) findViewById(R.id.item_register);
		registerLayout.setOnClickListener(this);
		
		usernameText = (TextView) findViewById(R.id.tvUsername);
		registerText = (TextView) findViewById(R.id.tvRegister);
		
		// Mode 0 is MODE_PRIVATE, the same preferences file that onClick opens by name.
		SharedPreferences sp = getSharedPreferences("session", 0);
		boolean isLogin = sp.getBoolean("isLogin", false);
		
		// Signed in: logout icon, saved username, log-out label and a visible coin row. Signed
		// out: register icon, login and register labels, and the coin row GONE so it takes no
		// space. onResume repeats this same branch.
		if (isLogin) {
			
			loginIcon.setImageResource(R.drawable.icon_logout);
			
			usernameText.setText(getSharedPreferences("session", 0).getString(
					"isUsername", ""));
			registerText.setText(getResources().getString(R.string.log_out));
			
			enterCoinLayout.setVisibility(View.VISIBLE);
			
			
		} else {
			loginIcon.setImageResource(R.drawable.regiter);
			
			usernameText.setText(getResources().getString(R.string.login));
			registerText.setText(getResources().getString(R.string.register));
			enterCoinLayout.setVisibility(View.GONE);
		}

		// The category and info rows are looked up after the login state is applied; each one
		// routes its taps to onClick.
		gameLayout = (LinearLayout) findViewById(R.id.layoutGame);
		bookLayout = (LinearLayout) findViewById(R.id.layoutBook);
		businessLayout = (LinearLayout) findViewById(R.id.layoutBusiness);
		entertainmentLayout = (LinearLayout) findViewById(R.id.layoutEntertaiment);
		educationLayout = (LinearLayout) findViewById(R.id.layoutEducation);
		healLayout = (LinearLayout) findViewById(R.id.layoutHeal);
		lifeLayout = (LinearLayout) findViewById(R.id.layoutLife);
		musicLayout = (LinearLayout) findViewById(R.id.layoutMusic);
		socialLayout = (LinearLayout) findViewById(R.id.layoutSocial);
		newsLayout = (LinearLayout) findViewById(R.id.layoutNews);
		photographyLayout = (LinearLayout) findViewById(R.id.layoutPhotography);
		shoppingLayout = (LinearLayout) findViewById(R.id.layoutShopping);
		sportLayout = (LinearLayout) findViewById(R.id.layoutSport);
		toolLayout = (LinearLayout) findViewById(R.id.layoutTool);
		travelLayout = (LinearLayout) findViewById(R.id.layoutTravel);
		cleverstoreNewsLayout = (LinearLayout) findViewById(R.id.layoutNewsCleverstore);
		termsLayout = (LinearLayout) findViewById(R.id.layoutTerms);
		policyLayout = (LinearLayout) findViewById(R.id.layoutPolicy);
		contactLayout = (LinearLayout) findViewById(R.id.layoutContact);

		gameLayout.setOnClickListener(this);
		bookLayout.setOnClickListener(this);
		businessLayout.setOnClickListener(this);
		entertainmentLayout.setOnClickListener(this);
		educationLayout.setOnClickListener(this);
		healLayout.setOnClickListener(this);
		lifeLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		socialLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		photographyLayout.setOnClickListener(this);
		shoppingLayout.setOnClickListener(this);
		sportLayout.setOnClickListener(this);
		toolLayout.setOnClickListener(this);
		travelLayout.setOnClickListener(this);
		cleverstoreNewsLayout.setOnClickListener(this);
		termsLayout.setOnClickListener(this);
		policyLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);

		androidButton = (ImageView) findViewById(R.id.android);
		aboutButton = (ImageView) findViewById(R.id.about);
		// Unlike the enter-coin row, this icon is not hidden on logout, so its tap checks the
		// login state itself in onClick.
		coinReceiverButton = (ImageView) findViewById(R.id.idrecivercoin);
		coinReceiverButton.setOnClickListener(this);

		androidButton.setOnClickListener(this); // call MainActivity on click
		aboutButton.setOnClickListener(this);
	}

	/**
	 * Finishes and plays the same pop animation as the back icon, so both ways out look alike.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
	}

	@Override
	public void onClick(View v) {
		// Each tappable view set up in onCreate lands here; an id with no case does nothing.
		switch (v.getId()) {

		case R.id.android: {

			// Opens MainActivity with the default transition, unlike most other entries.
			Intent intent = new Intent(MenuCategoryActivity2.this,
					MainActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.about: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the about page in whatever app handles a view intent; startActivity throws
			// ActivityNotFoundException if no app does.
			intent.setData(Uri.parse("http://m.appmarket.example"));
			startActivity(intent);
			break;
		}

		// Reads isLogin at tap time rather than relying on onCreate, so a login made meanwhile
		// counts; signed-out users go to LoginActivity instead.
		case R.id.idrecivercoin: {
			SharedPreferences session = getSharedPreferences("session",
					Context.MODE_PRIVATE);
			boolean isLogin = session.getBoolean("isLogin", false);

			if (isLogin) {
				Intent intent = new Intent(MenuCategoryActivity2.this,
						CoinReceiveActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(MenuCategoryActivity2.this,
						LoginActivity.class);
				startActivity(intent);
				// Only the signed-out branch plays the pop animation; CoinReceiveActivity opens
				// with the default one.
				overridePendingTransition(R.anim.stack_pop,
						R.anim.slide_out_to_left);
			}
			break;
		}

		case R.id.layoutGame: {

			Intent intent = new Intent(MenuCategoryActivity2.this,
					GameCategoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		// Each category row below differs only in the CATEGORY extra, a fixed string such as
		// "CATEGORY_BOOK" that CategoryActivity receives; the game row opens its own activity
		// instead.
		case R.id.layoutBook: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_BOOK");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutBusiness: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_BUSINESS");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutEntertaiment: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_ENTERTAIMENT");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutEducation: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_EDUCATION");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		// Here the row id and the extra differ: layoutHeal sends "CATEGORY_HEALTH".
		case R.id.layoutHeal: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_HEALTH");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutLife: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_LIFE");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutMusic: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_MUSIC");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutSocial: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_SOCIAL");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutNews: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_NEWS");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutPhotography: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_PHOTOGRAPHY");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutShopping: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_SHOPPING");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutSport: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_SPORT");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutTool: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_TOOL");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutTravel: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CategoryActivity.class);
			intent.putExtra("CATEGORY", "CATEGORY_TRAVEL");
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutNewsCleverstore: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					NewsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		// Terms and policy share PolicyActivity and are told apart by the int extra "page": 1 for
		// terms, 2 for policy.
		case R.id.layoutTerms: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					PolicyActivity.class);
			intent.putExtra("page", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutPolicy: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					PolicyActivity.class);
			intent.putExtra("page", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}
		case R.id.layoutContact: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					ContactActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;
		}

		// Reachable only while signed in, because onCreate, onResume and logout set this row to
		// GONE otherwise.
		case R.id.item_enter_coin: {
			Intent intent = new Intent(MenuCategoryActivity2.this,
					CoinEnterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			
			break;
		}
		// The login row leads to ProfileActivity when signed in and to LoginActivity otherwise;
		// both use the pop animation.
		case R.id.item_login: {
			SharedPreferences session = getSharedPreferences("session",
					Context.MODE_PRIVATE);
			boolean isLogin = session.getBoolean("isLogin", false);

			if (isLogin) {
				Intent intent = new Intent(MenuCategoryActivity2.this,
						ProfileActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.stack_pop,
						R.anim.slide_out_to_left);
			} else {
				Intent intent = new Intent(MenuCategoryActivity2.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.stack_pop,
						R.anim.slide_out_to_left);
			}

			break;
		}
		case R.id.item_register: {
			SharedPreferences session = getSharedPreferences("session",
					Context.MODE_PRIVATE);
			boolean isLogin = session.getBoolean("isLogin", false);
			// When signed in, the register row acts as logout: it opens a confirmation dialog
			// instead of a screen.
			if (isLogin) {
				// The dialog layout is inflated with no parent, so its size comes from the
				// WRAP_CONTENT params passed to addContentView.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.xml.popup_logout_2, null); // Dua no vao Dialog
				Dialog dialog = new Dialog(MenuCategoryActivity2.this,
						R.style.Theme_Dialog_Translucent);
				// requestWindowFeature must come before addContentView, because Android rejects
				// feature requests once content has been added.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.addContentView(view, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// The buttons are looked up on the dialog after addContentView, since they live in
				// the inflated view; before that findViewById would return null.
				Button no = (Button) (dialog.findViewById(R.id.btn_no));
				// The no button is handled by DialogCancelListener with this dialog; the yes
				// button by LogoutConfirmListener, which clears the session and resets this menu's
				// views before dismissing.
				no.setOnClickListener(new DialogCancelListener(this, dialog));

				Button yes = (Button) (dialog.findViewById(R.id.btn_yes));
				yes.setOnClickListener(new LogoutConfirmListener(this, dialog));

				// Cancelable, so the back key closes the dialog without logging out.
				dialog.setCancelable(true);
				dialog.show();

			} else {
				Intent intent = new Intent(MenuCategoryActivity2.this,
						RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.stack_pop,
						R.anim.slide_out_to_left);
			}

			break;
		}

		// The back icon finishes with the same pop animation as onBackPressed.
		case R.id.ivBack:
			finish();
			overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_left);
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Sends a screen view only when a tracker exists; the path ends with the device model.
		if (tracker != null && Build.MODEL != null) {
			tracker.sendView("AppMarket/Version 2.0" + "/Menu" + "/"
					+ android.os.Build.MODEL);
		}
		// Runs again on return from LoginActivity, ProfileActivity or any other screen, so the
		// account items reflect logins or logouts made there.
		SharedPreferences sp = getSharedPreferences("session", 0);
		boolean isLogin = sp.getBoolean("isLogin", false);
		
		if (isLogin) {
			loginIcon.setImageResource(R.drawable.icon_logout);
			
			usernameText.setText(getSharedPreferences("session", 0).getString(
					"isUsername", ""));
			registerText.setText(getResources().getString(R.string.log_out));
			
			enterCoinLayout.setVisibility(View.VISIBLE);
			
			
		} else {
			loginIcon.setImageResource(R.drawable.regiter);
			
			usernameText.setText(getResources().getString(R.string.login));
			registerText.setText(getResources().getString(R.string.register));
			enterCoinLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Resets the static AppConfig.pendingReload to an empty string whenever this menu is
		// destroyed.
		AppConfig.pendingReload = "";
		super.onDestroy();
	}

}
