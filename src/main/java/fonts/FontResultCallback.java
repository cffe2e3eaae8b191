/*
 * Wraps a FontCallback together with the handler it must run on. deliverResult calls
 * onTypefaceRetrieved for a successful FontResult and onFontRetrievalFailed with the resultCode
 * otherwise. Both calls are always posted, never made directly, so the callback runs on the
 * handler's thread.
 */
package fonts;

import android.os.Handler;

import fonts.FontLoader.FontResult;

/**
 * Hands a FontResult to a FontCallback on the callback's handler.
 */
public final class FontResultCallback {
    public final FontsContract.FontCallback callback;
    public final Handler handler;

    public FontResultCallback(FontsContract.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void deliverResult(final FontResult result) {
        if (result.isSuccess()) {
            handler.post(() -> callback.onTypefaceRetrieved(result.typeface));
        } else {
            handler.post(() -> callback.onFontRetrievalFailed(result.resultCode));
        }
    }
}
