package me.freecall.callindia.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.device.DeviceInfo;

import net.whatscall.freecall.R;

/**
 * The settings screen. The app keeps no setting that the user changes here, so it shows only the
 * app's version.
 */
public class SettingActivity extends BaseCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.navigation_setting);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        // The back arrow only finishes this screen, returning to the one below.
        toolbar.setNavigationOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.setting_version)).setText(
                getString(R.string.setting_version, DeviceInfo.getVersionName(this)));
    }
}
