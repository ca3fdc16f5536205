/*
 * A single activity with no controls. onCreate fills the window with a white view and overrides
 * the brightness of this window only, so the system brightness setting is left as it was.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.services;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen light: a plain white screen at full window brightness until the person leaves it.
 */
public class screenBrightnessControl extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View light = new View(this);
        light.setBackgroundColor(Color.WHITE);
        setContentView(light);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL sets this window's brightness to 1.0 for as long as the window
        // is shown.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(attributes);
    }
}
