package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.util.Preconditions;

import typeface.TypefaceFactory;

/**
 * Static entry points that forward to FontProvider, TypefaceFactory and FontLoader.
 */
public abstract class FontsContract 
{
    public static class FontInfo 
    {	
		public final int ttcIndex;
	    public final int weight;
	    public final boolean italic;
	    public final int resultCode;
	    public final Uri uri;
	    
	    /**
	     * Creates a new instance. You shouldn't normally need to call this method; instead,
	     * fetchFontFamily returns created instances of this as a result.
	     *
	     * @param uri URI for the font or document asset for this result.
	     * @param ttcIndex Index for a font collection or 0 if this is a regular font file.
	     * @param weight Weight value for this result.
	     * @param italic true if this result represents italic font. false if normal.
	     * @param resultCode A status code for this result.
	     */
	    public FontInfo (Uri uri, int ttcIndex, int weight, boolean italic, int resultCode)
	    {
	        this.uri = Preconditions.checkNotNull(uri);
	        this.ttcIndex = ttcIndex;
	        this.weight = weight;
	        this.italic = italic;
	        this.resultCode = resultCode;
	    }
	    
	    public static FontInfo create (Uri uri, int ttcIndex, int weight, boolean italic, int resultCode)
	    {
	    	return new FontInfo (uri, ttcIndex, weight, italic, resultCode);
	    }

	    /** Returns an uri associated with the result. */
	    public Uri getUri()
	    {
	        return uri;
	    }

	    /** Returns the result code of this font. */
	    public int getResultCode()
	    {
	        return resultCode;
	    }
	    
	    public int getTtcIndex()
	    {
	    	return ttcIndex;
	    }
	    
	    public int getWeight()
	    {
	    	return weight;
	    }
	    
	    public boolean isItalic()
	    {
	    	return italic;
	    }
	    
	    
    }

    /**
     * fonts may be null; FontLoader treats a null array like an empty one with status 0 and
     * reports result code 1.
     */
    public static class FontFamilyResult
    {
        final public int statusCode;
        final public FontInfo[] fonts;

        public FontFamilyResult (int statusCode, FontInfo[] fonts)
        {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        public static FontFamilyResult create (int statusCode, FontInfo[] fonts)
        {
        	return new FontFamilyResult (statusCode, fonts);
        }
        
        public int getStatusCode()
        {
        	return statusCode;
        }
        
        public FontInfo[] getFonts()
        {
        	return fonts;
        }
        
    } // class FontFamilyResult
    
    public static abstract class FontCallback 
    {
        public abstract void onTypefaceRetrieved (Typeface typeface);
        public abstract void onFontRetrievalFailed (int reason);
    }

    public static FontFamilyResult fetchFontFamily
        (
        Context context,
        CancellationSignal cancellationSignal,
        FontRequest request
        ) throws PackageManager.NameNotFoundException
    {
        return FontProvider.fetchFamily(context, request, cancellationSignal);
    }

    /**
     * Always builds with Typeface.NORMAL, whereas requestFont passes the caller's style through.
     */
    public static Typeface createFromFontInfo
        (
        Context context,
        CancellationSignal cancellationSignal,
        FontInfo[] fonts
        ) 
    {
        return TypefaceFactory.createFromFontInfo (context, cancellationSignal, fonts, Typeface.NORMAL /* style */);
    }

    /**
     * The blocking path returns the typeface, or null on failure, and also reports through the
     * callback. The async path returns a typeface only on a cache hit and otherwise null. Both
     * paths wrap callback and handler in one FontResultCallback.
     */
    public static Typeface requestFont
        (
        Context context,
        FontRequest request,
        int style, // integer, normal, bold etc.
        boolean isBlockingFetch,
        int timeout,
        Handler handler,
        final FontCallback callback
        )
    {
    	FontResultCallback resultCallback = new FontResultCallback (callback, handler);
    	
    	if (isBlockingFetch)
    		return FontLoader.getFont (context, request, resultCallback, style, timeout);
    	
        // A null executor makes the fetch run on FontLoader.requestExecutor.
        return FontLoader.getFontAsync (context, request, style, null, resultCallback);
    
    } // requestFont
 
} // class FontsContract
