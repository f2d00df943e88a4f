/*
 * Shows a settings screen with three checkboxes, for notifications, sound and vibration, whose
 * values are stored in the private shared preferences file named client_preferences. onCreate
 * builds the preference hierarchy in code and attaches it. It then makes sound and vibration
 * depend on the notification checkbox, and finally installs a layout whose back image closes the
 * screen. Unchecking notifications also unchecks and disables the other two boxes through a change
 * listener, so their stored values become false rather than only greyed out.
 */
package com.welmemex.msmedia.androidpn;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dravovel.mcpp.R;

public class NotificationSettingsActivity extends PreferenceActivity {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationSettingsActivity.class);

    ImageView imageView;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be attached before setPreferenceDependencies runs, because
        // findPreference looks keys up in the attached screen; earlier it would return null and
        // the dependencies would be skipped.
        setPreferenceScreen(createPreferenceHierarchy());
        setPreferenceDependencies();
        setContentView(R.layout.notification_title);
        // The back image in the notification_title layout finishes the activity, closing the
        // settings screen.
        imageView = (ImageView) findViewById(R.id.backimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private PreferenceScreen createPreferenceHierarchy() {
        Log.d(LOGTAG, "createSettingsPreferenceScreen()...");
        // Root
        PreferenceManager preferenceManager = getPreferenceManager();
        // Naming the file sends these checkbox values to client_preferences instead of the default
        // preferences file, so code reading these settings must open that same name.
        preferenceManager.setSharedPreferencesName("client_preferences");
        preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
        PreferenceScreen root = preferenceManager.createPreferenceScreen(this);

        // Notification enabled
        final CheckBoxPreference notificationEnabledPref = new CheckBoxPreference(
                this);
        notificationEnabledPref.setKey("SETTINGS_NOTIFICATION_ENABLED");
        notificationEnabledPref.setTitle("启用通知");
        notificationEnabledPref.setSummaryOn("接收推送消息");
        notificationEnabledPref.setSummaryOff("不接收推送消息");
        // The default true applies only while the key has no stored value, so a fresh install
        // starts with notifications, sound and vibration all on.
        notificationEnabledPref.setDefaultValue(true);
        notificationEnabledPref.setLayoutResource(R.layout.message_preference);

        // Sound enabled
        final CheckBoxPreference soundEnabledPref = new CheckBoxPreference(this);
        soundEnabledPref.setKey("SETTINGS_SOUND_ENABLED");
        soundEnabledPref.setTitle("声音");
        soundEnabledPref.setSummary("通知时播放声音");
        soundEnabledPref.setDefaultValue(true);
        soundEnabledPref.setLayoutResource(R.layout.message_preference);

        // Vibrate enabled
        final CheckBoxPreference vibrateEnabledPref = new CheckBoxPreference(
                this);
        vibrateEnabledPref.setKey("SETTINGS_VIBRATE_ENABLED");
        vibrateEnabledPref.setTitle("震动");
        vibrateEnabledPref.setSummary("通知时震动");
        vibrateEnabledPref.setDefaultValue(true);
        vibrateEnabledPref.setLayoutResource(R.layout.message_preference);

        // Returning true lets the new value be saved; turning off writes false for sound and
        // vibration through setChecked, so switching back on leaves them unchecked until the user
        // ticks them again.
        notificationEnabledPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // A checkbox passes its new state as a Boolean; converting through
                        // toString and valueOf yields the primitive flag.
                        boolean checked = Boolean.valueOf(newValue.toString());
                        if (checked) {
                            preference.setTitle("启用通知");
                            soundEnabledPref.setEnabled(true);
                            vibrateEnabledPref.setEnabled(true);
                        } else {
                            preference.setTitle("禁用通知");
                            soundEnabledPref.setChecked(false);
                            soundEnabledPref.setEnabled(false);
                            vibrateEnabledPref.setChecked(false);
                            vibrateEnabledPref.setEnabled(false);
                        }
                        return true;
                    }
                });

        root.addPreference(notificationEnabledPref);
        root.addPreference(soundEnabledPref);
        root.addPreference(vibrateEnabledPref);

        return root;
    }

    /**
     * Makes sound and vibration depend on the notification key, so the framework disables them
     * while that key is false; the null checks skip any key the attached screen does not contain.
     */
    private void setPreferenceDependencies() {
        Preference soundEnabledPref = getPreferenceManager()
                .findPreference("SETTINGS_SOUND_ENABLED");
        if (soundEnabledPref != null) {
            soundEnabledPref.setDependency("SETTINGS_NOTIFICATION_ENABLED");
        }

        Preference vibrateEnabledPref = getPreferenceManager()
                .findPreference("SETTINGS_VIBRATE_ENABLED");
        if (vibrateEnabledPref != null) {
            vibrateEnabledPref.setDependency("SETTINGS_NOTIFICATION_ENABLED");
        }
    }

}
