/*
 * Sends each broadcast as a parcelled copy of its Intent, written to and read back from one pooled
 * Parcel. Receivers that Robolectric runs later on the main looper therefore keep the extras the
 * broadcast was sent with. Later edits to the sender's Intent or its extras cannot reach them.
 */
package com.dravovel.mcpp;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host set-up: Android parcels a broadcast's Intent when it is sent, while Robolectric hands the
 * sender's own Intent object to receivers later, on the main looper. The app reuses one Intent
 * (and sometimes one extras map) for successive broadcasts, so under Robolectric an earlier
 * broadcast would arrive with a later one's extras. This sends a parcelled copy, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowParcelledBroadcast extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			// Rewinds the parcel so createFromParcel reads from the start of what writeToParcel
			// just wrote.
			p.setDataPosition(0);
			super.sendBroadcast(Intent.CREATOR.createFromParcel(p));
		} finally {
			// Recycled in finally so the pooled parcel goes back even when writing or reading
			// throws.
			p.recycle();
		}
	}
}
