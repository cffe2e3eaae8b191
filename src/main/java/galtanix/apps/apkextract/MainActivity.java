/*
 * Runs the main screen: onCreate builds one AdRequest, sets up ad and feedback counters in
 * SharedPreferences, checks storage access, wires a ViewPager of AppListFragment pages and loads a
 * banner. Search text from the action bar goes to the current page's filterApps, and switching
 * pages passes it an empty string. Below Android R storage access uses runtime permissions; from R
 * on, a non-cancelable dialog and permissionLauncher cycle through the all-files settings screen
 * until access is granted or the app is exited. Every third ad-counter step loads and shows an
 * interstitial.
 */
package galtanix.apps.apkextract;

import alsavex.AppListFragment;
import alsavex.AppPagerAdapter;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {
    public AdRequest adRequest;

    /**
     * Holds the counter value read before incrementAdCounter stores the next one, so it equals
     * maxAdCount on the call that loads an interstitial.
     */
    public int adCount;
    public ActivityResultLauncher permissionLauncher;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public InterstitialAd interstitialAd;
    public ViewPager viewPager;

    /**
     * Upper bound of the 1-to-threshold cycle that updateFeedbackCounter keeps.
     */
    public int feedbackThreshold = 2;


    public String feedbackCountKey = "galtanix.apps.apkextract.feedback_count";

    public String showFeedbackKey = "galtanix.apps.apkextract.show_feedback";

    /**
     * The ad counter cycles 1, 2, 3 and back to 1; the interstitial loads on the step that reads
     * 3.
     */
    public int maxAdCount = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because an ActivityResultLauncher has to be registered before the
        // activity reaches STARTED; results from the settings screen come back through
        // onPermissionResult.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPermissionResult(result));
        setContentView(R.layout.activity_main);
        try {
            // A failure here is only logged, so setup continues; the completion callback does
            // nothing.
            MobileAds.initialize(this, status -> onMobileAdsInitialized(status));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both consent callbacks are empty, so the branch below reads whatever
            // isRequestLocationInEeaOrUnknown() returns right away.
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() { 
                @Override
                public void onFailedToUpdateConsentInfo(String reason) {
                }

                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                }
            });
            // Every path leaves adRequest non-null, and both the banner and the interstitial rely
            // on it. When the location is in the EEA or unknown, requests carry npa=1 in the AdMob
            // extras.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                this.adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                this.adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception e2) {
            this.adRequest = new AdRequest.Builder().build();
        }
        try {
            // If this block fails, prefs stays null and incrementAdCounter throws later. That throw
            // is caught after the banner has already started loading.
            this.prefs = getSharedPreferences("galtanix.apps.apkextract.ADPrefs", Context.MODE_PRIVATE);
            this.prefsEditor = this.prefs.edit();
            updateFeedbackCounter();
        } catch (Exception e3) {
            try {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        // Below Android R this asks for the read and write storage permissions with request code
        // 1782, and the answer reaches onRequestPermissionsResult, which only forwards to super.
        // From R on, missing all-files access opens the dialog instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1782);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            showAllFilesAccessDialog();
        }
        this.viewPager = findViewById(R.id.view_pager_tabs_fragments);
        this.viewPager.setAdapter(new AppPagerAdapter(getSupportFragmentManager(), this));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Fetches the page now shown through instantiateItem and passes its filter an
                    // empty query; a page that is not an AppListFragment throws
                    // ClassCastException, which the catch logs.
                    AppListFragment currentFragment = (AppListFragment) MainActivity.this.viewPager.getAdapter().instantiateItem(MainActivity.this.viewPager, MainActivity.this.viewPager.getCurrentItem());
                    if (currentFragment != null) {
                        currentFragment.filterApps("");
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        });
        try {
            // Each onCreate counts as one ad-counter step, so every recreation of the activity
            // also advances the interstitial cycle.
            AdView adView = findViewById(R.id.main_ad_view);
            adView.loadAd(this.adRequest);
            incrementAdCounter();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_actionbar_menu, menu);
        MenuItem menuSearch = menu.findItem(R.id.search);
        menuSearch.setOnActionExpandListener(this);
        SearchView searchView = (SearchView) menuSearch.getActionView();
        searchView.setOnQueryTextListener(this);
        // The "search" name is the value of Context.SEARCH_SERVICE; searchable info is only set
        // when that service is available.
        SearchManager searchManager = (SearchManager) getSystemService("search");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // setIconified(false) shows the search field expanded rather than as an icon, and
        // returning true makes the menu appear.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the more-apps item is handled; every other item returns false without reaching
        // super.
        if (item.getItemId() != R.id.more_apps) {
            return false;
        }
        // Opens a store search through the market: scheme and then still returns the superclass
        // result.
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
        startActivity(marketIntent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    public void showAllFilesAccessDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).setTitle("Request permissions").setMessage("This app needs permission to access all files inside your device to app work correctly. The application has been thoroughly checked by the system before release so you can be assured to use it.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.openAllFilesSettings(dialogInterface, i);
            }
        }).setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.exitApp(dialogInterface, i);
            }
        }).create();
        // Back presses and outside touches are both disabled, so the user must choose OK or Maybe
        // Later.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Filters on every text change. This method and onQueryTextSubmit share the same logic, and both return false
     * on every path.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            AppListFragment currentFragment = (AppListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, this.viewPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.filterApps(newText);
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            AppListFragment currentFragment = (AppListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, this.viewPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.filterApps(query);
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returning true here and in onMenuItemActionExpand lets the search item collapse and expand
     * as requested.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5397 is handled; from Android R on it repeats the same re-prompt that
        // onPermissionResult performs.
        if (requestCode == 5397) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Toast.makeText(this, "Allow permission for storage access to app work correctly!", Toast.LENGTH_SHORT).show();
                showAllFilesAccessDialog();
            }
        }
    }

    public final void onPermissionResult(ActivityResult result) {
        // The result code is not read; access is checked again through isExternalStorageManager,
        // and while it is missing the toast and dialog return, so the prompt repeats until access
        // is granted or the app exits.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Toast.makeText(this, "Allow permission for storage access to app work correctly!", Toast.LENGTH_SHORT).show();
            showAllFilesAccessDialog();
        }
    }

    public final void openAllFilesSettings(DialogInterface dialog, int whichButton) {
        try {
            // First tries the per-app all-files screen with a package: URI built from this app's
            // package name; if launching throws, the catch opens the general all-files settings
            // list instead.
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
            this.permissionLauncher.launch(intent);
        } catch (Exception e) {
            this.permissionLauncher.launch(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
        }
    }

    public final void exitApp(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        finish();
        // System.exit(0) ends the whole process straight after finish.
        System.exit(0);
    }

    public void incrementAdCounter() {
        // Worked cycle with maxAdCount 3: a missing key reads as 1 and stores 2, then 2 stores 3,
        // then 3 stores 1 and loads an interstitial. A stored value above the maximum is reset to
        // 1 without loading one, because adCount then differs from maxAdCount.
        String adCountKey = "galtanix.apps.apkextract.AD_COUNT";
        this.adCount = this.prefs.getInt(adCountKey, 1);
        if (this.adCount < this.maxAdCount) {
            this.prefsEditor.putInt(adCountKey, this.adCount + 1);
            // commit writes synchronously, so the next call reads the updated value.
            this.prefsEditor.commit();
        } else {
            this.prefsEditor.putInt(adCountKey, 1);
            this.prefsEditor.commit();
        }
        if (this.adCount == this.maxAdCount) {
            loadInterstitialAd();
        }
    }

    public final void updateFeedbackCounter() {
        // The counter only moves while the showFeedbackKey flag is false or absent; with
        // feedbackThreshold 2 it alternates 1, 2, 1, 2 across calls.
        if (!this.prefs.getBoolean(this.showFeedbackKey, false)) {
            int feedbackCount = this.prefs.getInt(this.feedbackCountKey, 1);
            if (feedbackCount < this.feedbackThreshold) {
                this.prefsEditor.putInt(this.feedbackCountKey, feedbackCount + 1);
                this.prefsEditor.commit();
            } else {
                this.prefsEditor.putInt(this.feedbackCountKey, 1);
                this.prefsEditor.commit();
            }
        }
    }

    public final void loadInterstitialAd() {
        String adUnitId = getString(R.string.id_interstitial_main);
        // Loading is asynchronous; when an ad arrives it is stored and shown at once over this
        // activity, and a failed load just clears interstitialAd.
        InterstitialAd.load(this, adUnitId, this.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
                if (MainActivity.this.interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MainActivity.this.interstitialAd = null;
            }
        });
    }
}
