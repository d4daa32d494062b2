package com.selbetia.toolkit.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * This class facilitates working with custom typefaces on any
 * TextView/Button related widget
 *
 */
public final class iM3FontCache
{
    /** Private data member to cache previously loaded typefaces **/
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /** Private data member containing the assets directory the fonts are loaded from **/
    private static String fontDirectory = "fonts";

    /**
     * Returns a Typeface object to apply to a TextView
     *
     * @param context A context used to access the assets
     * @param typefaceName The name of the desired typeface
     * @return The Typeface
     */
    public static Typeface getTypeface(Context context, String typefaceName)
    {
        // Typefaces are loaded once per name and reused; the static map is unsynchronized, so
        // calls are expected on one thread.
        Typeface typeface = typefaceCache.get(typefaceName);
        if (typeface == null)
        {
            // The name is a file path under assets/fonts including its extension, e.g.
            // "fonts/Foo.ttf".
            typeface = Typeface.createFromAsset(context.getAssets(), fontDirectory + "/" + typefaceName);
            typefaceCache.put(typefaceName, typeface);
        }

        return typeface;
    }

    /**
     * Private constructor. Prevents instantiation.
     */
    private iM3FontCache()
    {
    }
}
