package com.calvinex.schedulabledownloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Android keeps a copy of the intent that a PendingIntent is made from; Robolectric keeps the
 * object itself. The app reuses one intent for all its alarms, so tests that read each alarm's
 * extras copy it here as Android does.
 */
@Implements(PendingIntent.class)
public class CopyingPendingIntent extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
