/*
 * Runs FontsContract and FontLoader against FontFileProvider, registered in Robolectric under a
 * package that carries one signature. The tests cover a blocking request and its cache, async
 * requests that share one fetch per key, listing a family and picking the best style, and the
 * failure codes the callback receives. Results reach the Recorder through the main-looper handler,
 * so each test idles that looper with awaitResults before reading them. occupyRequestExecutor
 * stalls the request thread so that later fetches stay queued.
 */
package fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import fontprovider.FontFileProvider;
import fonts.FontsContract.FontFamilyResult;
import fonts.FontsContract.FontInfo;
import typeface.TypefaceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FontsContractTest {
    static final String AUTHORITY = "org.dejavu.fonts.provider";
    static final String PACKAGE = "org.dejavu.fonts";
    static final byte[] CERTIFICATE = {1, 2, 3, 4};

    static class Recorder extends FontsContract.FontCallback {
        /**
         * Typefaces and int failure codes land in one list in arrival order, so tests check both
         * kinds by index.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            results.add(typeface);
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
            results.add(reason);
        }
    }

    Context context = RuntimeEnvironment.getApplication();
    Handler handler = new Handler(Looper.getMainLooper());
    Recorder recorder = new Recorder();
    FontFileProvider provider;

    @Before
    public void installProvider() {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = AUTHORITY;
        providerInfo.packageName = PACKAGE;
        providerInfo.name = FontFileProvider.class.getName();
        providerInfo.applicationInfo = packageInfo.applicationInfo;
        packageInfo.providers = new ProviderInfo[]{providerInfo};
        // The package's only signature is built from CERTIFICATE, so requests that carry it pass
        // the signature check and any other certificate fails it.
        packageInfo.signatures = new Signature[]{new Signature(CERTIFICATE)};
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // Tests replace the provider's directory field to change which font files it serves.
        provider = Robolectric.setupContentProvider(FontFileProvider.class, AUTHORITY);
    }

    static FontRequest request(String authority, String pkg, String query, byte[] certificate) {
        return new FontRequest(authority, pkg, query, Collections.singletonList(certificate));
    }

    static FontRequest request(String query) {
        return request(AUTHORITY, PACKAGE, query, CERTIFICATE);
    }

    /** Runs the main looper until the recorder holds count results, or five seconds pass. */
    void awaitResults(int count) throws InterruptedException {
        // 500 rounds of 10 ms give the five seconds. The assert then fails on too few results and
        // on too many.
        for (int i = 0; i < 500 && recorder.results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, recorder.results.size());
    }

    /** Keeps FontLoader's one request thread busy until the latch is counted down. */
    static CountDownLatch occupyRequestExecutor() {
        CountDownLatch busy = new CountDownLatch(1);
        // The task holds the request thread until the latch opens, so requests queued after it
        // wait until countDown.
        FontLoader.requestExecutor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return busy;
    }

    @Test
    public void blockingRequestReturnsTypefaceAndThenAnswersFromCache() throws Exception {
        // A blocking call with a 5000 ms timeout returns the Typeface and still posts it to the
        // recorder.
        Typeface regular = FontsContract.requestFont(context, request("DejaVuSans"), Typeface.NORMAL, true, 5000, handler, recorder);
        assertNotNull(regular);
        // The style takes part in makeCacheKey, so the bold request has its own cache entry.
        Typeface bold = FontsContract.requestFont(context, request("DejaVuSans"), Typeface.BOLD, true, -1, handler, recorder);
        assertNotNull(bold);
        awaitResults(2);
        assertSame(regular, recorder.results.get(0));
        assertSame(bold, recorder.results.get(1));

        // An empty directory means any new fetch would find nothing. Getting the same instance
        // back therefore proves the answer came from the cache.
        provider.directory = Files.createTempDirectory("nofonts").toFile();
        assertSame(regular, FontsContract.requestFont(context, request("DejaVuSans"), Typeface.NORMAL, true, -1, handler, recorder));
        awaitResults(3);
        assertSame(regular, recorder.results.get(2));
    }

    @Test
    public void asyncRequestsForOneKeyShareOneFetch() throws Exception {
        FontRequest request = request("DejaVuSerif");
        CountDownLatch busy = occupyRequestExecutor();
        // With the request thread stalled, non-blocking calls return null at once and leave their
        // callbacks pending.
        assertNull(FontsContract.requestFont(context, request, Typeface.NORMAL, false, 0, handler, recorder));
        assertNull(FontsContract.requestFont(context, request, Typeface.NORMAL, false, 0, handler, recorder));
        // Both callbacks wait in one list under the request's key, so a single fetch serves them.
        assertEquals(2, ((List) FontLoader.pendingReplies.get(FontLoader.makeCacheKey(request, Typeface.NORMAL))).size());
        busy.countDown();
        awaitResults(2);
        assertNotNull(recorder.results.get(0));
        // Both callbacks receive the very same Typeface from that one fetch, and the pending entry
        // is gone afterwards.
        assertSame(recorder.results.get(0), recorder.results.get(1));
        assertNull(FontLoader.pendingReplies.get(FontLoader.makeCacheKey(request, Typeface.NORMAL)));
    }

    @Test
    public void fetchFontFamilyListsTheProvidersFontsAndBestMatchIsChosen() throws Exception {
        // A null cancellation signal is accepted.
        FontFamilyResult result = FontsContract.fetchFontFamily(context, null, request("DejaVuSans"));
        assertEquals(0, result.getStatusCode());
        List<String> styles = new ArrayList<>();
        for (FontInfo font : result.getFonts()) {
            assertEquals(0, font.getResultCode());
            assertEquals(0, font.getTtcIndex());
            styles.add(font.getWeight() + (font.isItalic() ? "i" : ""));
        }
        Collections.sort(styles);
        // Sorting makes the check independent of the order in which the provider returns rows.
        assertEquals(List.of("200", "400", "400i", "700", "700i"), styles);
        assertNotNull(FontsContract.createFromFontInfo(context, null, result.getFonts()));

        // Only the font that the style picks can be read, so a Typeface shows which one was picked.
        Uri readable = result.getFonts()[0].getUri();
        // Row id 999 names no font, so opening this uri fails and a Typeface built from it is
        // null.
        Uri unreadable = Uri.parse("content://" + AUTHORITY + "/999");
        FontInfo[] regularUnreadable = {new FontInfo(unreadable, 0, 400, false, 0), new FontInfo(readable, 0, 700, false, 0)};
        // BOLD scores the 700 font 0 and the 400 font 600, so the readable font wins.
        assertNotNull(TypefaceFactory.createFromFontInfo(context, null, regularUnreadable, Typeface.BOLD));
        // NORMAL picks the unreadable 400 font. No other font is tried, so the result is null.
        assertNull(TypefaceFactory.createFromFontInfo(context, null, regularUnreadable, Typeface.NORMAL));
        FontInfo[] uprightUnreadable = {new FontInfo(unreadable, 0, 400, false, 0), new FontInfo(readable, 0, 400, true, 0)};
        // Both fonts weigh 400, so ITALIC scores the italic one 0 and the upright one 1.
        assertNotNull(TypefaceFactory.createFromFontInfo(context, null, uprightUnreadable, Typeface.ITALIC));
        assertNull(TypefaceFactory.createFromFontInfo(context, null, uprightUnreadable, Typeface.NORMAL));
    }

    @Test
    public void failuresReachTheCallbackWithFontLoaderCodes() throws Exception {
        File folder = Files.createTempDirectory("fonts").toFile();
        // A dangling symlink gives the provider a Broken.ttf entry whose file can't be read.
        Files.createSymbolicLink(new File(folder, "Broken.ttf").toPath(), new File(folder, "missing.ttf").toPath());
        provider.directory = folder;
        // In order: unknown authority, wrong package, wrong certificate, unknown family, a query
        // containing a slash, and a family whose file is broken.
        FontRequest[] requests = {
                request("org.none.provider", PACKAGE, "DejaVuSans", CERTIFICATE),
                request(AUTHORITY, "org.other", "DejaVuSans", CERTIFICATE),
                request(AUTHORITY, PACKAGE, "DejaVuSans", new byte[]{9}),
                request("NoSuchFamily"),
                request("a/b"),
                request("Broken"),
        };
        for (FontRequest request : requests) {
            assertNull(FontsContract.requestFont(context, request, Typeface.NORMAL, true, -1, handler, recorder));
        }
        awaitResults(requests.length);
        // The expected codes line up one-to-one with the requests; the two provider lookup
        // failures share -1.
        assertEquals(List.of(-1, -1, -2, 1, 3, -3), recorder.results);

        // A blocking fetch queued behind a busy executor gives up at its timeout.
        CountDownLatch busy = occupyRequestExecutor();
        // The 100 ms blocking timeout runs out while the thread is stalled. The call returns null,
        // and the callback later sees -3.
        assertNull(FontsContract.requestFont(context, request("Slow"), Typeface.NORMAL, true, 100, handler, recorder));
        busy.countDown();
        awaitResults(requests.length + 1);
        assertEquals(-3, recorder.results.get(requests.length));
    }
}
