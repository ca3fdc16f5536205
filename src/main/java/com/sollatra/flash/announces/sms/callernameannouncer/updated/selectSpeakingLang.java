/*
 * Lets the user choose a speaking language and saves a short code for it under the key
 * "speakingLocale" in the private preferences file "SpeakCallerName". onCreate inflates the
 * layout, binds eleven choice buttons and a back arrow, gives each button a click listener, and
 * then puts a check icon on the button that matches the stored code. Each listener writes its code
 * through the shared editor, shows the language's own name in a toast, and calls
 * updateLanguageCheckmark. That method reads the code back and moves the icon so that exactly one
 * button carries it. Any code that no case matches, including the value returned when nothing has
 * been stored, checks the "other" button.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollatra.flash.announces.sms.callernameannouncer.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All of the screen's state lives in the preferences file. The button fields are only view
 * handles, bound in onCreate and then read by the listeners and by updateLanguageCheckmark.
 */
public class selectSpeakingLang extends AppCompatActivity {

    /**
     * Opened in onCreate. Both the initial check mark and updateLanguageCheckmark read
     * "speakingLocale" from it, so it must be assigned before any of them runs.
     */
    private SharedPreferences preferences;
    /**
     * One editor, created in onCreate and reused by every listener. Each listener calls apply()
     * right after putString, so no change is left pending between clicks.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Eleven view handles, one per choice, all assigned in onCreate. The listeners and both
     * check-mark switches call methods on every one of them, so each id must exist in the
     * select_speaking_lang layout; otherwise findViewById returns null and the first call on that
     * field fails.
     */
    Button japanButton;
    Button chinaButton;
    Button germanButton;
    Button franceButton;
    Button englishButton;
    Button italianButton;
    Button otherButton;
    Button hindiButton;
    Button portugueseButton;
    Button turkishButton;
    Button russianButton;

    @Override
    protected void attachBaseContext(Context ctx) {
        // Wraps the base context with Calligraphy so the library can apply its fonts while views
        // are inflated. This has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ctx));
    }
    @Override
    public void onBackPressed() {
        // The default back handling ends the activity. The finish() that follows makes sure it
        // closes even if the default handling changes.
        super.onBackPressed();
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The initial check mark is applied last in onCreate, after the preferences and every
        // button field it touches have been bound.
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.select_speaking_lang);
        // MODE_PRIVATE limits the file to this app. Code that reads the chosen language has to use
        // this same file name and the key "speakingLocale".
        preferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        prefsEditor = preferences.edit();

        japanButton = findViewById(R.id.japan);
        chinaButton = findViewById(R.id.china);
        germanButton = findViewById(R.id.German);
        franceButton = findViewById(R.id.France);
        englishButton = findViewById(R.id.English);
        italianButton = findViewById(R.id.Italian);
        hindiButton = findViewById(R.id.hindi);
        portugueseButton = findViewById(R.id.Português);
        turkishButton = findViewById(R.id.turkish);
        russianButton = findViewById(R.id.russian);
        // otherButton is the fallback choice. Both switches check it for any stored string that
        // has no case of its own.
        otherButton = findViewById(R.id.other);

        // The back arrow calls onBackPressed, so it closes the screen the same way the system back
        // button does.
        ImageView leftArrowAns = (ImageView) findViewById(R.id.leftArrowLaguage);
        leftArrowAns.setOnClickListener(new View.OnClickListener() {


                                            public void onClick(View v) {
                                                onBackPressed();
                                            }
                                        }
        );

        // Every language listener follows the same three steps: store its code, show a toast, then
        // refresh the check marks. The order matters. apply() updates the in-memory preferences at
        // once and writes to disk in the background, so the getString inside
        // updateLanguageCheckmark already sees the new code.
        japanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "ja").apply();
                // The toast uses the application context, and its text is the language's own name
                // written directly in the code, not a string resource.
                Toast.makeText(getApplicationContext(), "日本語", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        hindiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "hi").apply();
                Toast.makeText(getApplicationContext(), "हिंदी", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        portugueseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "pt").apply();
                Toast.makeText(getApplicationContext(), "Português", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });
        turkishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "tr").apply();

                Toast.makeText(getApplicationContext(), "Türk", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        russianButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "ru").apply();
                Toast.makeText(getApplicationContext(), "русский", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });



        chinaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "zh").apply();
                Toast.makeText(getApplicationContext(), "中文", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });
        germanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "de").apply();

                Toast.makeText(getApplicationContext(), "Deutsche", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });
        franceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "fr").apply();

                Toast.makeText(getApplicationContext(), "français", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });
        englishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // English is stored as "us". Both switches match on that exact string, so changing
                // it means changing the two "us" cases as well.
                prefsEditor.putString("speakingLocale", "us").apply();
                Toast.makeText(getApplicationContext(), "English", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });
        italianButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "it").apply();
                Toast.makeText(getApplicationContext(), "italiano", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });
        otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores "Default" with a capital D, which no case matches, so both switches fall
                // to their default branch and check otherButton. The same branch handles the
                // lowercase "default" that getString returns when nothing has been stored.
                prefsEditor.putString("speakingLocale", "Default").apply();
                Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });
        // Initial check mark: this is the same lookup updateLanguageCheckmark does, but it only
        // adds the icon to one button and clears none. That is enough on a freshly created screen,
        // where no earlier choice has placed an icon yet.
        Drawable checkMarkIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp);
        // With nothing stored, lang is "default", which falls to the default case and checks
        // otherButton. If "fr" is stored, the switch selects franceButton.
        String lang = preferences.getString("speakingLocale", "default");

        Button button;
        // A String switch compares with equals, so matching is case sensitive: a stored "DE" would
        // land in default, not on germanButton.
        switch (lang) {
            case "de": { button = germanButton; break; }
            case "zh": { button = chinaButton; break; }
            case "fr": { button = franceButton; break; }
            case "it": { button = italianButton; break; }
            case "ja":  {button = japanButton; break; }
            case "us":  {button = englishButton; break; }
            case "hi":  {button = hindiButton; break; }
            case "pt":  {button = portugueseButton; break; }
            case "tr":  {button = turkishButton; break; }
            case "ru": { button = russianButton; break; }
            default:
                button = otherButton;
        }
    // The four arguments are left, top, right and bottom. The icon goes on the right side at its
    // intrinsic size, and the three nulls leave the other sides empty.
    button.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);

    }

    // Puts the check mark on the saved language's button and clears it from all others.
    private void updateLanguageCheckmark(){
        // The drawable is loaded again on every click rather than kept from onCreate. The single
        // instance is then set on whichever button becomes checked.
        Drawable checkMarkIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp);
        // Reads back the value the calling listener has just applied. The fallback "default" is
        // used only if the key is absent.
        String lang = preferences.getString("speakingLocale", "default");

       // Each case puts the icon on its own button and passes four nulls to the other ten, which
       // removes any icon left by an earlier choice. Adding a language means a new button field, a
       // new case here, and a clearing line for the new button in every other case, including
       // default.
       switch (lang) {
            // For example, after a click on the German button, "de" is stored and germanButton
            // gets the icon. The other ten are cleared, including a franceButton that was checked
            // before.
            case "de": {  germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
            case "zh": { chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }

            case "fr": { franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
           case "it": {  italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
           case "ja":  {   japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }

           case "us":  { englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
            case "hi":  { hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
           case "pt": { portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            }
           case "tr": { turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
           case "ru": { russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
            // Catches "Default", the unset fallback "default" and any other unknown code. It
            // checks otherButton and clears the ten language buttons.
            default: {otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkMarkIcon, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break; }
        }
    }
}
