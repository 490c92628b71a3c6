/*
 * Reads styled attribute values for views inflated from XML, and reads a typed value only when the
 * raw XML declares the attribute in the Android namespace. The getNamed* methods pair hasAttribute
 * with a TypedArray read and otherwise return the caller's default or null. The *WithFallback
 * methods prefer one TypedArray index over another. Colour lookups accept either a literal colour
 * or a resource reference, which is loaded against the given theme.
 */
package weltania.stopapp;

import android.util.TypedValue;

/**
 * Static helpers only; none of these methods recycle the TypedArray they are given, so callers
 * keep that duty.
 */
public class AttrUtils {
    /**
     * Returns attrId itself, not the resolved value, when the theme resolves it to something
     * carrying a resource id. If the attribute is missing or the resolved value has resourceId 0,
     * defStyleValue is returned.
     */
    public static int getAttrIfResolved( android.content.Context context ,  int attrId ,  int defStyleValue )  {
        android.util.TypedValue outValue = new android.util.TypedValue();
        context.getTheme().resolveAttribute(attrId, outValue, true);
        if (outValue.resourceId != 0) {
            return attrId;
        }
        return defStyleValue;
    }

    public static boolean hasAttribute(org.xmlpull.v1.XmlPullParser parser, String name) {
        // Only the Android namespace is checked, so an attribute of the same name in another
        // namespace counts as absent.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    public static boolean getNamedBoolean( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId ,  boolean defaultValue )  {
        // A declared attribute still falls back to defaultValue if the TypedArray has no value at
        // resId; an undeclared one never touches the array.
        return hasAttribute(parser, name) ?
                typedArray.getBoolean(resId, defaultValue) : defaultValue;
    }

    public static int getNamedColor( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId ,  int defaultValue )  {
        return hasAttribute(parser, name) ?
                typedArray.getColor(resId, defaultValue) : defaultValue;
    }

    public static int getNamedInt( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId ,  int defaultValue )  {
        return hasAttribute(parser, name) ?
                typedArray.getInt(resId, defaultValue) : defaultValue;
    }

    public static float getNamedFloat( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId ,  float defaultValue )  {
        return hasAttribute(parser, name) ?
                typedArray.getFloat(resId, defaultValue) : defaultValue;
    }

    public static int getNamedResourceId( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId ,  int defaultValue )  {
        return hasAttribute(parser, name) ?
                typedArray.getResourceId(resId, defaultValue) : defaultValue;
    }

    /**
     * Unlike the numeric readers this has no default, so an undeclared attribute yields null.
     */
    public static String getNamedString( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId )  {
        return hasAttribute(parser, name) ?
                typedArray.getString(resId) : null;
    }

    public static android.util.TypedValue getNamedPeekValue( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  String name ,  int resId )  {
        return hasAttribute(parser, name) ?
                typedArray.peekValue(resId) :
                null;
    }

    /**
     * Wraps value.data as a single-colour list, so it is meaningful only for colour-int types.
     */
    public static android.content.res.ColorStateList valueToColorStateList(android.util.TypedValue value) {
        return android.content.res.ColorStateList.valueOf(value.data);
    }

    public static android.content.res.ColorStateList getNamedColorStateList( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  android.content.res.Resources.Theme theme ,  String name ,  int resId )  {
        if (hasAttribute(parser, name)) {
            android.util.TypedValue value = new android.util.TypedValue();
            typedArray.getValue(resId, value);
            // A TYPE_ATTRIBUTE value is a theme reference the TypedArray could not resolve, so it
            // is rejected rather than misread as a colour.
            if (value.type == TypedValue.TYPE_ATTRIBUTE) {
                throw new UnsupportedOperationException("Failed to resolve attribute at index " + resId + ": " + value);
            }
            // just a color
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return valueToColorStateList(value);
            } else  {
                // Any other type is treated as a resource reference, for example a colour selector
                // XML, and is loaded with theme. A missing id is passed on as 0.
                return ColorStateListLoader2.load(typedArray.getResources(), typedArray.getResourceId(resId, 0), theme);
            }
        }
        return null;
    }

    /**
     * An undeclared attribute, or a null result from fromResource, both end at
     * ThemeValue.fromColor(defaultValue), whereas getNamedColorStateList returns null in the
     * undeclared case.
     */
    public static ThemeValue getNamedThemeValue( android.content.res.TypedArray typedArray ,  org.xmlpull.v1.XmlPullParser parser ,  android.content.res.Resources.Theme theme ,  String name ,  int resId ,  int defaultValue )  {
        if (hasAttribute(parser, name)) {
            android.util.TypedValue value = new android.util.TypedValue();
            typedArray.getValue(resId, value);
            // just a color
            if (value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
                // A literal colour bypasses the resource loader entirely.
                return ThemeValue.fromColor(value.data);
            } else  {
                ThemeValue tv = ThemeValue.fromResource(typedArray.getResources(), typedArray.getResourceId(resId, 0), theme);
                if (tv != null) return tv;
            }
        }
        return ThemeValue.fromColor(defaultValue);
    }

    /**
     * The index value is preferred and fallbackIndex is used only when index yields null. The same
     * order applies to the text and string variants below.
     */
    public static android.graphics.drawable.Drawable getDrawableWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex)  {
        android.graphics.drawable.Drawable drawable = ta.getDrawable(index);
        if (drawable == null) drawable = ta.getDrawable(fallbackIndex);
        return drawable;
    }

    public static int getResourceIdWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex,  int defaultValue)  {
        // The inner fallbackIndex lookup becomes the default for index, so index wins whenever it is
        // present.
        return ta.getResourceId(index, ta.getResourceId(fallbackIndex, defaultValue));
    }

    public static CharSequence[] getTextArrayWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex)  {
        CharSequence[] txt = ta.getTextArray(index);
        if (txt == null) txt = ta.getTextArray(fallbackIndex);
        return txt;
    }

    public static CharSequence getTextWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex)  {
        CharSequence txt = ta.getText(index);
        if (txt == null) txt = ta.getText(fallbackIndex);
        return txt;
    }

    public static String getStringWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex)  {
        String s = ta.getString(index);
        if (s == null) s = ta.getString(fallbackIndex);
        return s;
    }

    public static boolean getBooleanWithFallback( android.content.res.TypedArray ta ,  int index ,  int fallbackIndex,  boolean defaultValue)  {
        // Reading fallbackIndex first and passing it as the default for index keeps index as the
        // winner. The int variant below works the same way.
        boolean s = ta.getBoolean(fallbackIndex, defaultValue);
        s = ta.getBoolean(index, s);
        return s;
    }

    public static int getIntWithFallback( android.content.res.TypedArray ta ,  int index, int fallbackIndex ,  int defaultValue)  {
        int s = ta.getInt(fallbackIndex, defaultValue);
        s = ta.getInt(index, s);
        return s;
    }

    public static android.content.res.TypedArray obtainStyledAttributes(android.content.res.Resources res, android.content.res.Resources.Theme theme, android.util.AttributeSet set, int[] attrs) {
        // With no theme, values come straight from Resources and theme references in the set stay
        // unresolved. With a theme, neither a default style attribute nor a style resource is
        // applied, since both are passed as 0.
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        } else  {
            return theme.obtainStyledAttributes(set, attrs, 0,0);
        }
    }
}
