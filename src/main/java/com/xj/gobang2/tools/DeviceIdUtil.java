/*
 * Returns a device id: the system ANDROID_ID when it is non-empty, otherwise a random UUID kept in
 * AppSharedUtil.
 */
package com.xj.gobang2.tools;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/** The device's ANDROID_ID, or else a random id kept for this install. */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        // The UUID is created only once, so later calls return the same value until the app's data
        // is cleared.
        if (!AppSharedUtil.contains(context, "deviceId")) {
            AppSharedUtil.put(context, "deviceId", UUID.randomUUID().toString());
        }
        return AppSharedUtil.get(context, "deviceId", "").toString();
    }
}
