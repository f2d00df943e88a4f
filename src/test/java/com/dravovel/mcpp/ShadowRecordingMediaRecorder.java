/*
 * Lets the shadowed MediaRecorder's start run as usual, then writes a small AMR header into its
 * output path. Code that reads the recorded file afterwards then finds content there.
 */
package com.dravovel.mcpp;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Host set-up: a recorder that, like the device's, leaves a clip (an AMR header) in its output file. */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

	@Implementation
	@Override
	protected void start() {
		super.start();
		// The output path is only known once setup has run, so this must come after super.start().
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes());
		} catch (IOException e) {
			// An I/O failure fails the test at once instead of leaving an empty file behind.
			throw new IllegalStateException(e);
		}
	}
}
