/*
 * Stubs the sandbox-activity check so that it always answers false. Every intent an embedded
 * activity is started with is then treated as an ordinary one.
 */
package com.dravovel.mcpp;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: lets LocalActivityManager (ActivityGroup) start its embedded activities under Robolectric. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // A fixed false, whatever the context or intent.
        return false;
    }
}
