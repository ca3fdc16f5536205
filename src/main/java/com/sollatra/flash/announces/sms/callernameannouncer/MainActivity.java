/*
 * Sets the main layout and toolbar, adds MainFragment on a fresh start, and requires two BACK
 * presses within two seconds to close.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {
    boolean backPressed = false;
    private final String tag = MainActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        if (this.backPressed) {
            super.onBackPressed();
            return;
        }
        // The first press sets the flag and shows a short toast (duration 0), and a main-thread
        // Handler clears the flag 2000 ms later. So presses at 0 s and 1.5 s exit, while presses
        // at 0 s and 2.5 s only show the toast twice.
        this.backPressed = true;
        Toast.makeText(this, "Please click BACK again to exit", 0).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.backPressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // On recreation after a config change the fragment manager restores the menu itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new MainFragment()).commit();
        }
    }
}
