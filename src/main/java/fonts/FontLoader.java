/*
 * Fetches typefaces from a font provider and keeps them in a 16-entry LRU cache keyed by request
 * identifier and style. fetchFont checks the cache, fetches the family, maps statuses to a result
 * code, builds the typeface and caches it on success. getFontAsync runs fetchFont on an executor
 * and merges concurrent requests for one key through pendingReplies, which is guarded by lock.
 * getFont runs the same fetch blocking, either on the caller's thread or on requestExecutor with a
 * timeout. Every outcome reaches the caller as a FontResult through FontResultCallback.
 */
package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Consumer;

import fonts.FontsContract.FontFamilyResult;
import fonts.FontsContract.FontInfo;
import typeface.TypefaceFactory;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class FontLoader {
    /**
     * sizeOf is not overridden, so the limit is 16 entries. Keys come from makeCacheKey and values
     * are Typefaces.
     */
    public static final LruCache typefaceCache = new LruCache(16);
    /**
     * Guards only pendingReplies. typefaceCache is read and written outside this lock.
     */
    public static final Object lock = new Object();
    /**
     * Used by getFont's timed path, and by getFontAsync when it is given no executor.
     */
    public static final ExecutorService requestExecutor = FontRequestExecutor.createExecutor ("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);

    /**
     * Maps a cache key to the list of consumers waiting on it. A key is present exactly while one
     * async fetch for it is in flight.
     */
    public static final SimpleArrayMap pendingReplies = new SimpleArrayMap();

    /**
     * resultCode 0 means success with a typeface. In the shown calls the int constructor only gets
     * non-zero codes, so its typeface stays null.
     */
    public static final class FontResult
    {
        public final Typeface typeface;

        public final int resultCode;

        public FontResult(Typeface typeface)
        {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public FontResult(int resultCode)
        {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        public boolean isSuccess()
        {
            return this.resultCode == 0;
        }

    } // class FontResult

    /**
     * Status 0 with no fonts gives 1, status 1 gives -2, and any other status gives -3. For status
     * 0, the first non-zero font code wins and negatives become -3: font codes {0, 2, -5} give 2,
     * while {0, -5, 2} give -3.
     */
    public static int resultCodeFor(FontFamilyResult result)
    {
        int resultCode;

        switch (result.getStatusCode())
        {
            case 0:
                final FontInfo[] fonts = result.getFonts();

                if ((fonts == null) || (fonts.length == 0))
                {
                    resultCode = 1;
                }
                else
                {
                    // The first font with a non-zero result code decides the result;
                    // negative codes are reported as a generic error.
                    resultCode = 0;

                    for (FontInfo fontInfo : fonts)
                    {
                        int fontResultCode = fontInfo.getResultCode();
                        if (fontResultCode != 0)
                        {
                            resultCode = (fontResultCode < 0) ? -3 : fontResultCode;
                            break;
                        }
                    }
                }
                break;

            case 1:
                resultCode = -2;
                break;

            default:
                resultCode = -3;
                break;
        }

        return resultCode;

    } // resultCodeFor

    /**
     * Builds "identifier-style", so one request asked for in two styles is fetched and cached
     * twice.
     */
    public static String makeCacheKey (FontRequest request, int style)
    {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder
            .append (request.getIdentifier())
            .append ("-")
            .append (style);

        return stringBuilder.toString();

    } // makeCacheKey

    public static FontResult fetchFont (String cacheKey, Context context, FontRequest request, int style)
    {
        int resultCode;

        FontsContract.FontFamilyResult fontFamilyResult;

        // Checks the cache again because another fetch for this key may have finished after the
        // caller's own check.
        Typeface typeface = (Typeface) typefaceCache.get (cacheKey);
        if (typeface != null)
        {
            return new FontResult (typeface);
        }

        try
        {
            fontFamilyResult = FontProvider.fetchFamily (context, request, null /* cancellationSignal */);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing provider package gives -1. Other exceptions from fetchFamily are not
            // caught here.
            return new FontResult (-1);
        }

        resultCode = resultCodeFor (fontFamilyResult);
        if (resultCode != 0)
        {
            return new FontResult (resultCode);
        }

        // All returned fonts are handed over with the requested style. A null result becomes -3.
        typeface = TypefaceFactory.createFromFontInfo (context, null /* cancellationSignal */, fontFamilyResult.getFonts(), style);
        if (typeface == null)
        {
            return new FontResult (-3);
        }

        // Only successes are cached, so a failed key is fetched again on the next request.
        typefaceCache.put (cacheKey, typeface);

        return new FontResult (typeface);

    } // fetchFont

    /**
     * Returns a typeface only on a cache hit, and then also calls the callback synchronously on
     * the caller's thread. Otherwise it returns null and the result arrives through the callback
     * later.
     */
    public static Typeface getFontAsync (final Context context, final FontRequest request, final int style, Executor executor, final FontResultCallback callback )
    {
        final String cacheKey = makeCacheKey (request, style);

        Typeface typeface = (Typeface) typefaceCache.get (cacheKey);

        if (typeface != null)
        {
            callback.deliverResult (new FontResult (typeface));
            return typeface;
        }

        // A request for a key that is already being fetched only registers its
        // callback and is answered when the running fetch completes.

        final Consumer replyConsumer = new Consumer()
        {
            // A null result is turned into -3, so every waiting callback gets a FontResult.
            public void onFontResult (FontResult result)
            {
                // A missing result is reported as an error.
                final FontResult finalResult =
                    (result == null)
                        ? new FontResult (-3)
                        : result;

                callback.deliverResult (finalResult);
            }

            @Override
            public void accept (Object result)
            {
                onFontResult ((FontResult) result);
            }
        };

        // Checking and inserting under one lock ensures that two callers for the same key start
        // only one fetch.
        synchronized (lock)
        {
            ArrayList<Consumer> pendingReplyList =
                (ArrayList<Consumer>) pendingReplies.get (cacheKey);
            if (pendingReplyList != null)
            {
                // This caller joins the fetch already running and gets that fetch's result.
                pendingReplyList.add (replyConsumer);
                return null;
            }

            // No replies pending for this cacheKey means that no getFontAsync() is pending
            // for this request (a given cacheKey). Start a new one.
            pendingReplyList = new ArrayList<>();
            pendingReplyList.add (replyConsumer);
            pendingReplies.put (cacheKey, pendingReplyList);
        }

        final Callable<FontResult> fontRequestCallable =
            new Callable<FontResult>()
            {
                @Override
                public FontResult call()
                {
                    try
                    {
                        // Any Throwable becomes -3, so waiters are still answered and the key is
                        // cleared.
                        return fetchFont (cacheKey, context, request, style);
                    }
                    catch (Throwable throwable)
                    {
                        return new FontResult (-3);
                    }
                }
            };

        final Consumer reply =
            new Consumer ()
            {
                public void onFontResult (FontResult result)
                {
                    final ArrayList<Consumer> consumers;

                    // The list is taken and the key removed under the lock, then delivery happens
                    // outside it. A request arriving after the removal starts a new fetch, which
                    // hits the cache if this fetch succeeded.
                    synchronized (lock)
                    {
                        consumers =
                            (ArrayList<Consumer>) pendingReplies.get (cacheKey);
                        if (consumers == null)
                        {
                            return;
                        }
                        pendingReplies.remove (cacheKey);
                    }

                    for (int i = 0; i < consumers.size(); ++i)
                    {
                        consumers.get(i).accept (result);
                    }
                }

                @Override
                public void accept (Object result)
                {
                    onFontResult ((FontResult) result);
                }
            };

        // requestFont always passes null here, so its async requests run on requestExecutor.
        FontRequestExecutor.execute (
            (executor == null)
                ? requestExecutor
                : executor,
            fontRequestCallable,
            reply);

        return null;
    } // getFontAsync

    /**
     * A timeoutMillis of -1 runs fetchFont on the calling thread with no timeout; any other value
     * waits on requestExecutor. This path never uses pendingReplies, so it can run alongside an
     * async fetch for the same key.
     */
    public static Typeface getFont (final Context context, final FontRequest request, FontResultCallback fontCallback, final int style, int timeoutMillis)
    {
        final String cacheKey = makeCacheKey (request, style);

        Typeface typeface = (Typeface) typefaceCache.get (cacheKey);

        if (typeface != null)
        {
            fontCallback.deliverResult (new FontResult (typeface));
            return typeface;
        }

        if (timeoutMillis == -1)
        {
            FontResult result = fetchFont (cacheKey, context, request, style);
            fontCallback.deliverResult (result);
            return result.typeface;
        }

        final Callable<FontResult> fontRequestCallable =
            new Callable<FontResult>()
            {
                @Override
                public FontResult call()
                {
                    return fetchFont (cacheKey, context, request, style);
                }
            };

        try
        {
            FontResult result =
                FontRequestExecutor.submit (
                    requestExecutor,
                    fontRequestCallable,
                    timeoutMillis);

            fontCallback.deliverResult (result);

            return result.typeface;
        }
        catch (InterruptedException e)
        {
            // An interrupted wait is reported as -3 and null is returned.
            fontCallback.deliverResult (new FontResult (-3));
            return null;
        }

    } // getFont

} // abstract class FontLoader
