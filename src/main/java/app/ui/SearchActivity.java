/*
 * Shows a search screen with an autocomplete keyword box and up to eight popular keywords with
 * their search counts, loaded from a server when a network is available. onCreate binds the views
 * and starts LoadKeywordsTask. That task shows a loading panel, parses a fetched JSON array into
 * searchItems in the background, then on the UI thread feeds the keywords to autocomplete and
 * fills the name/number pairs in order. Tapping a popular keyword copies it into the box, and the
 * search button opens SearchActivity2 with the trimmed text under "KEY_WORD".
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ca.cstore.client.activity.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ca.cstore.client.R;

public class SearchActivity extends Activity implements View.OnClickListener {
    private LinearLayout            logoLayout;
    private LinearLayout            menuLayout;
    private LinearLayout            searchLayout;
    private RelativeLayout          loadingLayout;
    private RelativeLayout          errorLayout;
    private RelativeLayout          keywordLayout;

    private TextView                nameOnce;
    private TextView                numberOnce;
    private TextView                nameOnceTow;
    private TextView                numberOnceTow;
    private TextView                nameTow;
    private TextView                numberTow;
    private TextView                nameTowTow;
    private TextView                numberTowTow;
    private TextView                nameThree;
    private TextView                numberThree;
    private TextView                nameThreeTow;
    private TextView                numberThreeTow;
    private TextView                nameFour;
    private TextView                numberFour;
    private TextView                nameFourTow;
    private TextView                numberFourTow;

    private AutoCompleteTextView    searchInput;
    /**
     * Wraps the keywords list directly, so keywords added to that list become suggestions without
     * a separate copy.
     */
    private ArrayAdapter<String>    suggestionAdapter;
    private ImageView               searchButton;
    private String[]                colors                  = { "Black", "White", "Red", "Blue", "Yellow", "Green", "Brown", "Pink", "Orange", "Purple" };
    private ArrayList<String>       keywords                = new ArrayList<String>();
    private String                  keywordFile             = "keyseach.txt";

    /**
     * Filled by the background task and read only in onPostExecute, after doInBackground has
     * finished.
     */
    private ArrayList<PopularKeyword> searchItems            = new ArrayList<PopularKeyword>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seach_layout_new);

        searchInput = (AutoCompleteTextView) findViewById(R.id.autoComplete);

        // Built over the still-empty list; it is attached to the input only in onPostExecute,
        // after the list has been filled.
        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, keywords);

        nameOnce = (TextView) findViewById(R.id.name_once);
        nameOnce.setOnClickListener(this);
        numberOnce = (TextView) findViewById(R.id.number_once);

        nameOnceTow = (TextView) findViewById(R.id.name_once_tow);
        nameOnceTow.setOnClickListener(this);
        numberOnceTow = (TextView) findViewById(R.id.number_once_tow);

        nameTow = (TextView) findViewById(R.id.name_tow);
        nameTow.setOnClickListener(this);
        numberTow = (TextView) findViewById(R.id.number_tow);

        nameTowTow = (TextView) findViewById(R.id.name_tow_tow);
        nameTowTow.setOnClickListener(this);
        numberTowTow = (TextView) findViewById(R.id.number_tow_tow);

        nameThree = (TextView) findViewById(R.id.name_three);
        nameThree.setOnClickListener(this);
        numberThree = (TextView) findViewById(R.id.number_three);

        nameThreeTow = (TextView) findViewById(R.id.name_three_tow);
        nameThreeTow.setOnClickListener(this);
        numberThreeTow = (TextView) findViewById(R.id.number_three_tow);

        nameFour = (TextView) findViewById(R.id.name_four);
        nameFour.setOnClickListener(this);
        numberFour = (TextView) findViewById(R.id.number_four);

        nameFourTow = (TextView) findViewById(R.id.name_four_tow);
        nameFourTow.setOnClickListener(this);
        numberFourTow = (TextView) findViewById(R.id.number_four_tow);

        searchButton = (ImageView) findViewById(R.id.bt_seach);
        searchButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
        searchLayout.setVisibility(View.INVISIBLE);

        menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        menuLayout.setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_small);
        errorLayout = (RelativeLayout) findViewById(R.id.layout_error_report);

        keywordLayout = (RelativeLayout) findViewById(R.id.layoutkeyword);

        logoLayout = (LinearLayout) findViewById(R.id.layoutLogo);
        logoLayout.setOnClickListener(this);
        // Started last so that every layout touched by onPreExecute and onPostExecute is already
        // bound.
        new LoadKeywordsTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_seach:
            Intent intent = new Intent(this, SearchActivity2.class);
            // The trimmed text is passed as is and may be empty; SearchActivity2 receives whatever
            // the box holds.
            intent.putExtra("KEY_WORD", searchInput.getText().toString().trim());
            Log.i("ALEX", "Key word search send : " + searchInput.getText().toString().trim());
            startActivity(intent);
            break;
        case R.id.name_once:
            // Each popular-keyword tap only fills the box; the search starts only when the search
            // button is pressed.
            searchInput.setText(nameOnce.getText().toString().trim());
            break;
        case R.id.name_once_tow:
            searchInput.setText(nameOnceTow.getText().toString().trim());
            break;
        case R.id.name_tow:
            searchInput.setText(nameTow.getText().toString().trim());
            break;
        case R.id.name_tow_tow:
            searchInput.setText(nameTowTow.getText().toString().trim());
            break;
        case R.id.name_three:
            searchInput.setText(nameThree.getText().toString().trim());
            break;
        case R.id.name_three_tow:
            searchInput.setText(nameThreeTow.getText().toString().trim());
            break;
        case R.id.name_four:
            searchInput.setText(nameFour.getText().toString().trim());
            break;
        case R.id.name_four_tow:
            searchInput.setText(nameFourTow.getText().toString().trim());
            break;
        case R.id.layoutMenu:
            startActivity(new Intent(this, MenuCategoryActivity2.class));
            // Opens the category menu with a slide-in-from-left animation instead of the default
            // transition.
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.stack_push);
            break;
        case R.id.layoutLogo:
            Intent backToHome = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity in the task, and
            // finish() also removes this screen.
            backToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(backToHome);
            finish();
        }
    }

    final class LoadKeywordsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Encoded form of the request address, turned into bytes by loadKeywords. Entry 11 also
         * fixes where decoding starts in this table, how many bytes are produced and their first
         * value.
         */
        private static final byte[] encodedKeywords = { 0x58, 0x22, 0x2b, -101, 9, -3, -7, -57, -14, -3, 47, 0, 6, -7, 2, -67, 50, 6, -10, 14, -20, 10, -2, -2, -8, 0, -16, -58, 69, -11, -55, -12, -4,
                5, -11, -4, 47, 0, 6, -7, 2, -67, 63, -11, 5, -68, 15, 44, -10, -41, 38, -10, 14, -20, 10, -34, 30, -8, 0, -16, -57, 26, 26, 7, -2, -44, 23, 17, -5, -11, 0, -17, 12, -35, 15, -7, 14,
                -18, 2, -44, 42, -6, 1, -7, 8, -58, -14, -5, -3 };

        private Void loadKeywords() {

            // With no network nothing is fetched, and searchItems stays empty.
            if (isNetworkAvailable()) {
                HttpFetcher fetcher = new HttpFetcher();
                // With k as this byte, decoding starts at table index 2k+4, produces 86-3k bytes
                // and begins from the value 104-3k.
                byte keyIndex = encodedKeywords[11];

                // Each character is the previous one plus the next encoded delta plus 3
                int currentIndex = keyIndex * 2 + 4;
                byte[] decodeKeyword = new byte[86 - keyIndex * 3];
                int shiftValue = 104 - keyIndex * 3;
                // Each value is stored before the end check, so exactly decodeKeyword.length bytes
                // are written and one fewer table entry is read.
                for (int i = 0; ; i++) {
                    decodeKeyword[i] = (byte) shiftValue;
                    if (i == decodeKeyword.length - 1) {
                        break;
                    }
                    shiftValue = encodedKeywords[currentIndex] + shiftValue + 3;
                    currentIndex++;
                }

                // The String(byte[], int) constructor with high byte 0 turns each byte into a char
                // holding that byte's low eight bits.
                String content = HttpFetcher.fetchContent(new String(decodeKeyword, 0));

                try {
                    // Each element needs "keywords" (stored in keyword) and "number_search" (stored
                    // in searchCount). A bad element ends parsing, but the items already added
                    // stay; a failed fetch (null content) parses nothing.
                    JSONArray rawItems = new JSONArray(content);
                    for (int index = 0; index < rawItems.length(); index++) {
                        PopularKeyword item = new PopularKeyword();
                        JSONObject rawItem = rawItems.getJSONObject(index);
                        item.keyword = rawItem.getString("keywords");
                        item.searchCount = rawItem.getString("number_search");
                        searchItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Always returns null; the parsed results reach the UI only through searchItems.
            return loadKeywords();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Connectivity is checked again here, not reused from the fetch. If the device is
            // online now but the fetch produced nothing, the keyword panel still shows, with the
            // slots keeping their layout text.
            if (isNetworkAvailable()) {
                loadingLayout.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.INVISIBLE);
                keywordLayout.setVisibility(View.VISIBLE);

                // Appends to the list behind suggestionAdapter; the task runs once per onCreate,
                // so each keyword is added once.
                for (int i = 0; i < searchItems.size(); i++) {
                    keywords.add(searchItems.get(i).keyword);

                }
                searchInput.setDropDownBackgroundResource(R.drawable.blue_bg);
                searchInput.setAdapter(suggestionAdapter);
                // Threshold 1 makes suggestions appear after the first typed character.
                searchInput.setThreshold(1);

                // The eight slots are filled in list order, and each one only if the list reaches
                // that index. For example, with 5 items, name_once to name_three are set and the
                // last three slots keep their layout text. Items past the eighth appear only in
                // autocomplete.
                if (searchItems.size() > 0) {
                    nameOnce.setText(searchItems.get(0).keyword);
                    numberOnce.setText(searchItems.get(0).searchCount);
                }
                if (searchItems.size() > 1) {
                    nameOnceTow.setText(searchItems.get(1).keyword);
                    numberOnceTow.setText(searchItems.get(1).searchCount);
                }
                if (searchItems.size() > 2) {
                    nameTow.setText(searchItems.get(2).keyword);
                    numberTow.setText(searchItems.get(2).searchCount);
                }
                if (searchItems.size() > 3) {
                    nameTowTow.setText(searchItems.get(3).keyword);
                    numberTowTow.setText(searchItems.get(3).searchCount);
                }
                if (searchItems.size() > 4) {
                    nameThree.setText(searchItems.get(4).keyword);
                    numberThree.setText(searchItems.get(4).searchCount);
                }
                if (searchItems.size() > 5) {
                    nameThreeTow.setText(searchItems.get(5).keyword);
                    numberThreeTow.setText(searchItems.get(5).searchCount);
                }
                if (searchItems.size() > 6) {
                    nameFour.setText(searchItems.get(6).keyword);
                    numberFour.setText(searchItems.get(6).searchCount);
                }
                if (searchItems.size() > 7) {
                    nameFourTow.setText(searchItems.get(7).keyword);
                    numberFourTow.setText(searchItems.get(7).searchCount);
                }
            } else {
                // Offline: the loading panel is swapped for the error panel, and the keyword panel
                // stays hidden.
                loadingLayout.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                keywordLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loading panel is visible for the
            // whole fetch.
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
            keywordLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when an active network exists and is both available and connected;
     * getActiveNetworkInfo is queried separately for each check.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
