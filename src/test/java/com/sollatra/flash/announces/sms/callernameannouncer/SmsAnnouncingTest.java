/*
 * Drives SMS announcing end to end. A hand-built 3GPP PDU is broadcast as SMS_RECEIVED, and the
 * app's receiver decides whether to start smsService. The service's text-to-speech output, flash
 * blinking and repeats are then checked against the SpeakCallerName preferences. sms reports only
 * whether the service was started, while announce also creates the service and completes
 * text-to-speech initialisation, which has to happen before anything is spoken. setUp resets the
 * static flags on PhoneCallListener and incomingSms so that state left by one test cannot affect
 * the next message.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static com.sollatra.flash.announces.sms.callernameannouncer.CallAnnouncingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.services.PhoneCallListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Jobs 19 and 20: SMS announcing (incomingSms, smsService) and quiet in a call (PhoneCallListener). */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver and service in these tests are steered through this preferences file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);
    private smsService service;

    @Before
    public void setUp() {
        // Registers the test's Contacts provider under the com.android.contacts authority, so
        // sender numbers can resolve to names such as Alice.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        PhoneCallListener.allowAnnouncement.set(true);
        incomingSms.announceAllowed = true;
        incomingSms.lastMessageBody = incomingSms.lastSenderNumber = "";
        // Flash alerts are off for every test; the first test removes the key to get the blinking
        // flash.
        prefs.edit().putBoolean("flashAlertSMS", false).apply();
    }

    /**
     * Builds one PDU by hand: fixed header bytes, the sender's digit count, the digits as swapped
     * semi-octets, fixed bytes, the character count, and then the text packed seven bits per
     * character.
     */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The first character of from is dropped. An odd digit count gets an F pad, so "123"
        // becomes "123F".
        String d = from.substring(1), p = d.length() % 2 == 1 ? d + "F" : d;
        o.write(0);
        o.write(4);
        o.write(d.length());
        o.write(0x91);
        // Each pair is written low digit first, so "123F" yields the bytes 0x21 and 0xF3.
        for (int i = 0; i < p.length(); i += 2) o.write(Integer.parseInt("" + p.charAt(i + 1) + p.charAt(i), 16));
        o.writeBytes(new byte[]{0, 0, 0x52, 0x10, 0x20, 0x31, 0x45, 0x10, 0});
        // This is the number of characters, not the number of packed bytes that follow.
        o.write(text.length());
        // Characters are packed as 7-bit units into acc, and a byte is flushed whenever 8 bits are
        // ready. For "Hi", 'H' (72) waits with 7 bits. Then 'i' (105) is shifted in by 7, giving
        // 13512 with 14 bits. The low byte 0xC8 is written, 52 is left over with 6 bits, and it is
        // flushed as 0x34.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) o.write(acc);
        }
        if (bits > 0) o.write(acc);
        return o.toByteArray();
    }

    /**
     * Every part becomes its own PDU in a single broadcast. The looper is idled so the receiver
     * runs, and the result is true only when the next started service is smsService. That started
     * intent is consumed by the check.
     */
    private boolean sms(String from, String... parts) {
        byte[][] pdus = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) pdus[i] = pdu(from, parts[i]);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedService();
        return i != null && i.getComponent().getClassName().equals(smsService.class.getName());
    }

    private ShadowTextToSpeech announce(String from, String... parts) {
        assertTrue(sms(from, parts));
        // Only onCreate is driven; no start command is delivered.
        service = Robolectric.buildService(smsService.class).create().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never reports initialisation by itself, so success is delivered by
        // hand.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void smsFromContactIsAnnouncedWithPrefixAndFlashBlinks() throws Exception {
        prefs.edit().putString("prefixTextSms", "Hey ").remove("flashAlertSMS").apply();
        ShadowTextToSpeech tts = announce(ALICE, "Hello there");
        assertEquals("Hey You have a message from Alice", tts.getLastSpokenText());
        // The flash must come on and the service must later drop its camera back to null, before
        // it stops itself once the looper is idle.
        assertTrue(poll(() -> torch(ReflectionHelpers.getField(service, "camera"))));
        assertTrue(poll(() -> ReflectionHelpers.getField(service, "camera") == null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bodyAndUnknownSenderAreSpoken() {
        prefs.edit().putBoolean("smscontent", true).apply();
        assertEquals("You have a message from Alice and message is Hi 42", announce(ALICE, "Hi 42").getLastSpokenText());
        // Two PDUs, "Hi" and " 42", must be joined into the same spoken body as the single part.
        assertEquals("You have a message from Alice and message is Hi 42", announce(ALICE, "Hi", " 42").getLastSpokenText());
        assertEquals("You have a message from Unknown Number and message is Yo", announce(STRANGER, "Yo").getLastSpokenText());
        prefs.edit().putBoolean("smscontent", false).apply();
        assertEquals("You have a message from Unknown Number", announce(STRANGER, "Yo").getLastSpokenText());
        // When the body is empty and smscontent is off, the service still starts but speaks
        // nothing.
        assertNull(announce(STRANGER, "").getLastSpokenText());
    }

    @Test
    public void repeatsSmsRepeatTimesAfterTheDelay() {
        prefs.edit().putBoolean("AnnounceRepeatSms", true).putInt("SmsRepeatTimes", 3).apply();
        ShadowTextToSpeech tts = announce(ALICE, "Hi");
        // After 2 seconds only the first announcement has been spoken. The second follows by 3
        // seconds, and a long idle reaches exactly SmsRepeatTimes copies before the service stops
        // itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, tts.getSpokenTextList().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, tts.getSpokenTextList().size());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(Collections.nCopies(3, "You have a message from Alice"), tts.getSpokenTextList());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // With AnnounceDelaySms set, the second announcement waits longer: there is still one
        // announcement at 5 seconds and two by 6 seconds.
        prefs.edit().putBoolean("AnnounceDelaySms", true).putInt("SmsRepeatTimes", 2).apply();
        tts = announce(ALICE, "Hi");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, tts.getSpokenTextList().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, tts.getSpokenTextList().size());
    }

    @Test
    public void announcerListChoosesWhoIsAnnounced() {
        // The number stored here matches ALICE but not STRANGER. AnnouncerList 1 announces only
        // stored numbers, and 2 only numbers that are not stored.
        new ContactDatabaseHelper(app).addContact(new Contact("Alice", "5551234567"));
        prefs.edit().putInt("AnnouncerList", 1).apply();
        assertTrue(sms(ALICE, "Hi"));
        assertFalse(sms(STRANGER, "Hi"));
        prefs.edit().putInt("AnnouncerList", 2).apply();
        assertFalse(sms(ALICE, "Hi"));
        assertTrue(sms(STRANGER, "Hi"));
    }

    @Test
    public void silentAndVibrateAnnounceOnlyWhenAllowed() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The silent and vibrate ringer modes each block announcing until their own preference
        // allows it.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(sms(ALICE, "Hi"));
        prefs.edit().putBoolean("AnnouncewhileSilentModeSms", true).apply();
        assertTrue(sms(ALICE, "Hi"));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(sms(ALICE, "Hi"));
        prefs.edit().putBoolean("AnnouncewhileVibrateModeSms", true).apply();
        assertTrue(sms(ALICE, "Hi"));
    }

    @Test
    public void offHookCallBlocksSmsAnnouncingUntilIdle() {
        // Two IDLE phone-state broadcasts must still leave exactly one listener registered with
        // TelephonyManager, counted through the shadow's private map.
        for (int i = 0; i < 2; i++) app.sendBroadcast(phone(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        // This drops anything started by the phone-state broadcasts, so the next sms() sees only
        // what the SMS starts.
        shadowOf(app).clearStartedServices();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        assertEquals(1, ReflectionHelpers.<java.util.Map<?, ?>>getField(phone, "phoneStateRegistrations").size());
        // While a call is off-hook, SMS announcing is blocked until the state returns to idle.
        // Setting AnnounceInCallSmsDisable to false lets messages through during a call.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(sms(ALICE, "Hi"));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(sms(ALICE, "Hi"));
        prefs.edit().putBoolean("AnnounceInCallSmsDisable", false).apply();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(sms(ALICE, "Hi"));
    }
}
