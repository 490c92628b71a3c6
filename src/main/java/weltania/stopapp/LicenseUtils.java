/*
 * Stores and checks license data in app preferences through PrefUtils, with every key, algorithm
 * name and pattern taken from StringDecoder by index. isLicensed reads the stored flags and
 * values, and saveState and saveRecord write them. isValidCode checks a code's shape, and
 * getHashedDeviceId picks a device id and turns it into a hex digest.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import weltania.stopapp.base.BaseApplication;

public class LicenseUtils {

    static {
        // Decoded once at class load; the results are not kept.
        StringDecoder.decode(265);
        StringDecoder.decode(266);
        StringDecoder.decode(267);
        StringDecoder.decode(268);
        StringDecoder.decode(269);
        StringDecoder.decode(270);
        StringDecoder.decode(271);
        StringDecoder.decode(272);
        StringDecoder.decode(273);
    }

    /**
     * An exception from SystemProperties.get and an empty result both come back as null, so
     * callers only need to test for null.
     */
    public static String getSystemProperty(String propName) {
        String line;
        try {
            line = SystemProperties.get(propName);
        } catch (Exception ignore) {
            line = null;
        }
        if (line == null || line.isEmpty()) {
            return null;
        }
        return line;
    }

    /**
     * A null value removes the stored value instead of writing null.
     */
    public static void saveState(Context context, boolean enabled, String value) {
        PrefUtils.put(context, StringDecoder.decode(252), enabled);
        if (value != null) {
            PrefUtils.put(context, StringDecoder.decode(253), value);
        } else {
            PrefUtils.remove(context, StringDecoder.decode(254));
        }
    }

    /**
     * Tries three sources in order: the ConfigApplication purchase token (only on API 24 and
     * later, when it is non-null), then a system property, then Build.FINGERPRINT. A null context
     * returns null before any source is tried.
     */
    public static String getDeviceId(Context context) {
        if (context == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                BaseApplication.getInstance() instanceof ConfigApplication) {
            String token = ((ConfigApplication) BaseApplication.getInstance())
                    .getPurchaseInfo().getToken();
            if (token != null) {
                return token;
            }
        }
        String s = getSystemProperty(StringDecoder.decode(262));
        if (s != null) return s;
        return Build.FINGERPRINT;
    }

    /**
     * Returns null for null or empty input or when the digest algorithm is unavailable. getBytes
     * uses the platform default charset.
     */
    public static String hash(String s) {
        if (s == null || s.isEmpty()) return null;

        StringBuilder hexBuilder = new StringBuilder();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode(263));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        digest.update(s.getBytes());
        for (byte b : digest.digest()) {
            // 0xFF & b makes a negative byte positive, e.g. -1 becomes 255, shown as "ff". A
            // one-character result such as "a" for 10 gets the decoded prefix in front, so each
            // byte takes the same width.
            if (Integer.toHexString(0xFF & b).length() == 1)
                hexBuilder.append(StringDecoder.decode(264)).append(Integer.toHexString(0xFF & b));
            else
                hexBuilder.append(Integer.toHexString(0xFF & b));
        }

        return hexBuilder.toString();
    }

    public static String getHashedDeviceId(Context context) {
        return hash(getDeviceId(context));
    }

    /**
     * The enabled flag alone is enough. Otherwise the fallback flag also needs at least one of the
     * two stored strings to be non-empty. All four values are read before either check.
     */
    public static boolean isLicensed(Context context) {
        boolean enabled = (boolean) PrefUtils.get(context, StringDecoder.decode(242), false);
        boolean fallback = (boolean) PrefUtils.get(context, StringDecoder.decode(243), false);
        String first = (String) PrefUtils.get(context, StringDecoder.decode(244), StringDecoder.decode(245));
        String second = (String) PrefUtils.get(context, StringDecoder.decode(246), StringDecoder.decode(247));
        if (enabled) return true;
        if (fallback) return !(first == null || first.isEmpty()) || !(second == null || second.isEmpty());
        return false;
    }

    /**
     * Passes if the code starts with the decoded prefix, or if it is exactly 28 characters and its
     * first eight parse as a strict date. A null code throws NullPointerException.
     */
    public static boolean isValidCode(String code) {
        boolean matched = false;

        if (code.length() == 28) {
            matched = isValidDate(code.substring(0, 8));
        }

        boolean hasPrefix = code.startsWith(StringDecoder.decode(251));

        return matched || hasPrefix;
    }

    /**
     * True only when the two decoded strings are equal and the named package is found; a missing
     * package gives false. 8192 is passed as the flags argument.
     */
    public static boolean isPackageInstalled() {
        if (TextUtils.equals(StringDecoder.decode(259), StringDecoder.decode(260))) {
            try {
                BaseApplication.getContext().getPackageManager()
                        .getPackageInfo(StringDecoder.decode(261), 8192);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The date must start with one of two decoded prefixes before parsing. setLenient(false) makes
     * out-of-range fields fail instead of rolling over, and a parse failure returns false.
     */
    public static boolean isValidDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(248));

        if (!date.startsWith(StringDecoder.decode(249)) && !date.startsWith(StringDecoder.decode(250))) return false;

        try {
            dateFormat.setLenient(false);
            dateFormat.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Writes a presence flag, then stores the record's data, signature and id. A null record
     * removes all three, so no fields from an earlier record remain.
     */
    public static void saveRecord(Context context, LicenseRecord record) {
        String presentKey = StringDecoder.decode(255);
        String signatureKey = StringDecoder.decode(256);
        String dataKey = StringDecoder.decode(257);
        String idKey = StringDecoder.decode(258);
        PrefUtils.put(context, presentKey, record != null);
        if (record != null) {
            PrefUtils.put(context, dataKey, record.getData());
            PrefUtils.put(context, signatureKey, record.getSignature());
            PrefUtils.put(context, idKey, record.getId());
        } else {
            PrefUtils.remove(context, dataKey);
            PrefUtils.remove(context, signatureKey);
            PrefUtils.remove(context, idKey);
        }
    }

}
