/*
 * Static helpers that build ACTION_VIEW and ACTION_SEND intents and start them. openGooglePlay
 * tries the market: scheme first and falls back to the Play Store web page when no activity
 * handles it, while canBeHandled lets callers check resolution before starting an intent.
 */
package com.selnorio.anesthesiamoji.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public final class IntentUtils {
    /**
     * Throws so the class cannot be instantiated, even by reflection.
     */
    private IntentUtils() {
        throw new UnsupportedOperationException();
    }

    public static Intent newGooglePlayIntent(String packageName, int intentFlags) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName))
                .addFlags(intentFlags);
    }

    public static Intent newBrowserIntent(String url, int intentFlags) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(intentFlags);
    }

    public static Intent newShareIntent(Uri uri, String mimeType, int intentFlags) {
        // A null package leaves the share intent unbound to any single app.
        return newShareIntent(null, uri, mimeType, intentFlags);
    }

    public static Intent newShareIntent(String packageName,
                                        Uri uri, String mimeType,
                                        int intentFlags) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Null or empty package names skip setPackage, so the system may resolve to any app
        // accepting the MIME type.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(intentFlags);
        return intent;
    }

    public static void openNewTask(Context context, Intent intent) {
        // NEW_TASK is added to the caller's own intent, which is needed when starting from a
        // non-activity context such as a service.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openGooglePlay(Context context, String packageName,
                                      int intentFlags) {
        try {
            context.startActivity(newGooglePlayIntent(packageName, intentFlags));
        } catch (ActivityNotFoundException e) {
            context.startActivity(newBrowserIntent(
                    "https://play.google.com/store/apps/details?id=" + packageName,
                    intentFlags));
        }
    }

    public static boolean canBeHandled(Context context, Intent intent) {
        final List<ResolveInfo> infoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Flags 0 applies no filter such as MATCH_DEFAULT_ONLY; a null or empty list reports
        // false.
        return infoList != null && !infoList.isEmpty();
    }
}
