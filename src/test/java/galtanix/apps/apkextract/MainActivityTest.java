/*
 * Drives MainActivity under Robolectric with fake installed packages and checks its two pages of
 * apps: page 0 for apps without FLAG_SYSTEM and page 1 for system apps. The tests cover page
 * titles and rows, label search, and swipe-to-reload. They also cover copying a tapped app's APK
 * to external storage and offering to share it, the all-files-access dialog, the market menu item,
 * and launch counters kept in preferences. Loading and copying run off the main thread, so helpers
 * keep idling the main looper until a condition holds before asserting.
 */
package galtanix.apps.apkextract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerTabStrip;

import alsavex.AppInfoItem;
import alsavex.AppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        // A device has primary external storage; Robolectric starts with none.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms intervals, which gives a condition about five seconds to
        // become true before the assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void install(String packageName, String label, String version, int flags, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both source paths point at apk, the file whose size the rows show and whose bytes a tap
        // copies.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static File apk(int size) throws Exception {
        File apk = File.createTempFile("base", ".apk");
        // Fills the file with size zero bytes, so its length is exactly size.
        Files.write(apk.toPath(), new byte[size]);
        return apk;
    }

    AppListFragment page(int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to AppListFragment, so any other kind of fragment in the
            // manager would throw here.
            if (((AppListFragment) fragment).type == type) {
                return (AppListFragment) fragment;
            }
        }
        return null;
    }

    void launch() throws InterruptedException {
        // Each call builds a fresh activity and replaces the one in the field.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pages load on launch; a hidden progress bar on each page marks its loading as done.
        idleUntil(() -> page(0).progressBar.getVisibility() == View.GONE && page(1).progressBar.getVisibility() == View.GONE);
    }

    List<String> labels(int type) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < page(type).adapter.getCount(); i++) {
            labels.add(page(type).adapter.getItem(i).getLabel());
        }
        return labels;
    }

    SearchView searchView() {
        // Searches the whole window's view tree for the first SearchView.
        return (SearchView) find(activity.getWindow().getDecorView(), SearchView.class);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches depth-first, children in order. The first match wins, and null means
                // nothing matched.
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startShowsBothPages() throws Exception {
        launch();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals("Installed App", activity.viewPager.getAdapter().getPageTitle(0));
        assertEquals("System App", activity.viewPager.getAdapter().getPageTitle(1));
        PagerTabStrip strip = (PagerTabStrip) find(activity.viewPager, PagerTabStrip.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(titles.containsAll(List.of("Installed App", "System App")));
        // The list must be visible and laid out with a real height, not just attached.
        assertTrue(page(0).listView.isShown() && page(0).listView.getHeight() > 0);
    }

    @Test
    public void pagesListInstalledAndSystemApps() throws Exception {
        File notes = apk(2048);
        install("org.notes", "Notes", "1.2", 0, notes);
        // This system app's APK path doesn't exist, yet it still lists, with its size shown as 0
        // B.
        install("org.phone", "Phone Services", "9", ApplicationInfo.FLAG_SYSTEM, new File("/no/such/base.apk"));
        launch();
        // The check uses contains rather than equals because page 0 also lists the app under test,
        // as swipeReloadsThePage shows.
        assertTrue(labels(0).contains("Notes"));
        assertEquals(List.of("Phone Services"), labels(1));
        // The row index comes from the label's position, since other installed apps share the
        // page.
        AppInfoItem item = page(0).adapter.getItem(labels(0).indexOf("Notes"));
        View row = page(0).adapter.getView(labels(0).indexOf("Notes"), null, page(0).listView);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("1.2", ((TextView) row.findViewById(R.id.subText)).getText().toString());
        assertNotNull(item.getIcon());
        // The size column shows the APK's 2048 bytes formatted as Formatter.formatShortFileSize
        // does for this context.
        assertEquals(android.text.format.Formatter.formatShortFileSize(activity, 2048), ((TextView) row.findViewById(R.id.sizeText)).getText().toString());
        assertEquals("0 B", page(1).adapter.getItem(0).getFormattedSize());
        assertEquals(View.GONE, page(0).emptyView.getVisibility());
        // Lists that aren't empty hide their empty views.
        assertEquals(View.GONE, page(1).emptyView.getVisibility());
    }

    @Test
    public void searchFiltersTheShownPageByLabel() throws Exception {
        install("org.notes", "Notes", "1", 0, apk(1));
        install("org.camera", "Camera", "1", 0, apk(1));
        install("org.phone", "Phone", "1", ApplicationInfo.FLAG_SYSTEM, apk(1));
        install("org.clock", "Clock", "1", ApplicationInfo.FLAG_SYSTEM, apk(1));
        launch();
        int all = labels(0).size();
        // Upper-case CAM finding Camera shows that matching ignores case. The filter applies while
        // typing, without a submit.
        searchView().setQuery("CAM", false);
        idleUntil(() -> labels(0).equals(List.of("Camera")));
        // A submitted query filters the same way.
        searchView().setQuery("not", true);
        idleUntil(() -> labels(0).equals(List.of("Notes")));
        // An empty query restores the full list.
        searchView().setQuery("", false);
        idleUntil(() -> labels(0).size() == all);

        // Search applies to the page being shown.
        activity.viewPager.setCurrentItem(1);
        searchView().setQuery("phone", false);
        idleUntil(() -> labels(1).equals(List.of("Phone")));
        activity.viewPager.setCurrentItem(0);
        // Leaving the page and coming back clears its filter, so both system apps show again.
        activity.viewPager.setCurrentItem(1);
        idleUntil(() -> labels(1).size() == 2);
    }

    @Test
    public void swipeReloadsThePage() throws Exception {
        install("org.notes", "Notes", "1", 0, apk(1));
        launch();
        // No system apps are installed here, so page 1 shows its empty view.
        assertEquals(View.VISIBLE, page(1).emptyView.getVisibility());
        searchView().setQuery("notes", false);
        idleUntil(() -> labels(0).equals(List.of("Notes")));
        // Camera is installed after launch, so only a reload can bring it into the list.
        install("org.camera", "Camera", "1", 0, apk(1));

        SwipeRefreshLayout swipe = page(0).swipeRefreshLayout;
        long now = SystemClock.uptimeMillis();
        // A drag at x 100 from y 10 down to 800, in 20 px steps, pulls far enough to start the
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 800, 0));
        // The drag alone puts the layout into its refreshing state.
        assertTrue(swipe.isRefreshing());
        // The widget calls its listener when the indicator's animation ends, which Robolectric's
        // legacy graphics never draws.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        // A second reload while the first still runs shows each app once.
        listener.onRefresh();
        // The reload also drops the notes filter, since Camera and the app itself appear beside
        // Notes.
        idleUntil(() -> !swipe.isRefreshing() && labels(0).size() >= 3);
        // The pause and the extra idle let a late result from the second reload land before
        // counting, so a duplicate would show as more than 3.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, labels(0).size());
        assertTrue(labels(0).containsAll(List.of("Notes", "Camera", "ApkExtract")));
        assertEquals(View.GONE, page(0).progressBar.getVisibility());
    }

    @Test
    public void tapCopiesTheRowsApkAndOffersToShare() throws Exception {
        File notes = apk(3000);
        install("org.notes", "Notes", "1.2", 0, notes);
        install("org.camera", "Camera", "4", 0, apk(10));
        install("org.phone", "Phone", "9", ApplicationInfo.FLAG_SYSTEM, new File("/no/such/base.apk"));
        launch();
        searchView().setQuery("notes", false);
        idleUntil(() -> labels(0).equals(List.of("Notes")));
        shadowOf(page(0).listView).performItemClick(0);
        // The copy runs off the UI thread, which meanwhile shows the progress bar.
        assertEquals(View.VISIBLE, page(0).progressBar.getVisibility());
        // The copy is done once the bar hides again.
        idleUntil(() -> page(0).progressBar.getVisibility() == View.GONE);

        // The saved name is the label, then v, then the version and .apk, inside an ApkExtract
        // folder on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "ApkExtract/Notesv1.2.apk");
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(View.GONE, page(0).progressBar.getVisibility());
        assertEquals("File has been saved in " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // After saving, a share chooser is started.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1's only app is the system one whose APK path doesn't exist.
        shadowOf(page(1).listView).performItemClick(0);
        idleUntil(() -> page(1).progressBar.getVisibility() == View.GONE);
        // Tapping that row starts no share chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageDialogShowsUntilAllFilesAccessIsGranted() throws Exception {
        launch();
        // All-files access is allowed by default here, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        // Denying the app op makes the next launch ask for access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog can't be cancelled, so the user has to answer it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the all-files-access settings screen for this package, started
        // for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        assertEquals("package:galtanix.apps.apkextract", settings.getDataString());

        // Coming back while access is still denied shows a toast and a new dialog.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals("Allow permission for storage access to app work correctly!", ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Coming back with access granted adds no toast and no dialog. The toast count stays at
        // the one earlier toast, and the latest dialog is still again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsOpensTheMarketSearch() throws Exception {
        launch();
        // The menu item starts a VIEW intent for a market search url.
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:ExampleDeveloper", market.getDataString());
        // The search item isn't consumed here; onOptionsItemSelected returns false for it.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.search)));
    }

    @Test
    public void launchCountersCycle() throws Exception {
        // Preferences persist across launches within one test, so the counters advance on each
        // launch.
        List<Integer> adCounts = new ArrayList<>();
        List<Integer> feedbackCounts = new ArrayList<>();
        List<Boolean> interstitials = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            launch();
            adCounts.add(activity.adCount);
            feedbackCounts.add(activity.prefs.getInt(activity.feedbackCountKey, 0));
            interstitials.add(activity.interstitialAd != null);
        }
        // adCount runs 1, 2, 3, then wraps to 1. An interstitial exists only on the launch where
        // it reaches 3.
        assertEquals(List.of(1, 2, 3, 1), adCounts);
        // The feedback count alternates between 2 and 1.
        assertEquals(List.of(2, 1, 2, 1), feedbackCounts);
        assertEquals(List.of(false, false, true, false), interstitials);

        // With showFeedbackKey set, the next launch leaves the count at 1, where the pattern would
        // have moved it to 2.
        activity.prefs.edit().putBoolean(activity.showFeedbackKey, true).commit();
        launch();
        assertEquals(1, activity.prefs.getInt(activity.feedbackCountKey, 0));
    }
}
