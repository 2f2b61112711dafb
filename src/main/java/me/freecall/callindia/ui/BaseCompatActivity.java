/*
 * Base activity that passes each new base context through LocaleContextWrapper, so subclasses
 * attach the wrapped context instead.
 */
package me.freecall.callindia.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.device.LocaleContextWrapper;

public class BaseCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapContext(newBase));
    }
}
