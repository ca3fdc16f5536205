/*
 * Exercises callReceiver, callService and alarmReceiver together against a fake contacts provider.
 * ring() creates a callService and completes its TextToSpeech init. It then broadcasts a RINGING
 * phone-state intent and idles the looper so the announcement runs. Assertions read the last
 * spoken text from ShadowTextToSpeech and the stopped or started services from the shadow
 * application. The static fields callReceiver.ringCount and callService.announcing persist between
 * tests, so setUp resets them, and every preference lives in the "SpeakCallerName" file.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Jobs 17 and 18: call announcing (callReceiver, callService) and alarm repeat (alarmReceiver). */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncingTest {
    /**
     * UNKNOWN is the sentence the tests expect for a number that resolves to no contact name.
     */
    static final String ALICE = "+15551234567", CAROL = "+15552223333", STRANGER = "+15559990000", UNKNOWN = "An Unknown is calling you.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private ShadowTextToSpeech tts;

    /**
     * Answers every query with a cursor keyed only by the last path segment of the lookup URI.
     * Only the two listed numbers return a row; any other number gets an empty cursor. last keeps
     * the most recent cursor so a test can check that the code under test closed it.
     */
    public static class Contacts extends ContentProvider {
        static MatrixCursor last;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = last = new MatrixCursor(new String[]{"_id", "number", "normalized_number", "display_name"});
            if (ALICE.equals(u.getLastPathSegment())) c.addRow(new Object[]{1, ALICE, ALICE, "Alice"});
            if (CAROL.equals(u.getLastPathSegment())) c.addRow(new Object[]{2, CAROL, CAROL, "Carol"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent phone(String state) { return new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state); }

    /**
     * Tries up to 500 times with a 10 ms sleep, about 5 seconds, and returns a last evaluation so
     * the caller asserts the final state.
     */
    static boolean poll(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) Thread.sleep(10);
        return ok.getAsBoolean();
    }

    /**
     * Null-safe because the camera field is unset until flashing starts; true only when the flash
     * mode is torch.
     */
    static boolean torch(Camera c) { return c != null && Camera.Parameters.FLASH_MODE_TORCH.equals(c.getParameters().getFlashMode()); }

    @Before
    public void setUp() {
        // Each test registers the provider again and resets the static counters. Setting
        // flashAlertCaller to false keeps the flash off in tests that only check speech.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        callReceiver.ringCount = 1;
        callService.announcing = true;
        prefs.edit().putBoolean("flashAlertCaller", false).apply();
    }

    private ServiceController<callService> ring(String number) { return ring(number, null); }

    /**
     * The order matters. The service is created first, so it builds its TextToSpeech instance, and
     * that instance is told SUCCESS before the ringing broadcast arrives. Idling one second of
     * main-looper time then runs delayed posts. start is null for a fresh start or the restart
     * intent from an earlier service.
     */
    private ServiceController<callService> ring(String number, Intent start) {
        ServiceController<callService> c = Robolectric.buildService(callService.class, start).create();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        app.sendBroadcast(phone(EXTRA_STATE_RINGING).putExtra(EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c;
    }

    /**
     * Destroys the service so the next ring builds a fresh one. Because tts points at the new
     * instance, a null result means this ring spoke nothing.
     */
    private String spoken(String number) {
        ring(number).destroy();
        return tts.getLastSpokenText();
    }

    /**
     * Consumes one stopped-service record. With expected false, no record may be queued at all.
     */
    private void stopped(boolean expected) {
        Intent i = shadowOf(app).getNextStoppedService();
        assertEquals(expected ? callService.class.getName() : null, i == null ? null : i.getComponent().getClassName());
    }

    @Test
    public void ringingCallerIsAnnouncedWithPrefixAndFlashBlinks() throws Exception {
        // Removing flashAlertCaller lets its default apply, and the test expects that default to
        // turn the torch on.
        prefs.edit().putString("prefixText", "Hey ").remove("flashAlertCaller").apply();
        ServiceController<callService> c = ring(ALICE);
        assertEquals("Hey Alice is calling you.", tts.getLastSpokenText());
        assertTrue(Contacts.last.isClosed());
        // The torch comes on asynchronously, so the static camera field is read by reflection and
        // polled.
        assertTrue(poll(() -> torch(ReflectionHelpers.getStaticField(callService.class, "camera"))));
        c.destroy();
    }

    @Test
    public void announcerListChoosesWhoIsAnnounced() {
        // With no AnnouncerList value a stranger is announced as unknown, and an empty number is
        // not announced.
        assertEquals(UNKNOWN, spoken(STRANGER));
        assertNull(spoken(""));
        ContactDatabaseHelper db = new ContactDatabaseHelper(app);
        // Stored without the country code, yet the test expects it to match the +1 number that
        // rings.
        db.addContact(new Contact("Alice", "5551234567"));
        db.addContact(new Contact("Bob", "+15550001111"));
        // Value 1 announces only saved numbers. A saved number with a phone contact uses that
        // name, and a saved number with no phone contact is announced as unknown. Unsaved numbers,
        // such as the stranger and 911, stay silent. Value 2 inverts this: saved numbers are muted
        // and all others are announced.
        prefs.edit().putInt("AnnouncerList", 1).apply();
        assertEquals("Alice is calling you.", spoken(ALICE));
        assertEquals(UNKNOWN, spoken("+15550001111"));
        assertNull(spoken(STRANGER));
        assertNull(spoken("911"));
        prefs.edit().putInt("AnnouncerList", 2).apply();
        assertNull(spoken(ALICE));
        assertEquals(UNKNOWN, spoken(STRANGER));
    }

    @Test
    public void silentAndVibrateAnnounceOnlyWhenAllowed() {
        // In silent mode the default stays quiet and records a stop. With the key set to false it
        // stays quiet but records no stop. With the key set to true it speaks. Vibrate mode
        // follows the same pattern with its own key.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(spoken(ALICE));
        stopped(true);
        prefs.edit().putBoolean("AnnouncewhileSilentMode", false).apply();
        assertNull(spoken(ALICE));
        stopped(false);
        prefs.edit().putBoolean("AnnouncewhileSilentMode", true).apply();
        assertEquals("Alice is calling you.", spoken(ALICE));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(spoken(ALICE));
        stopped(true);
        prefs.edit().putBoolean("AnnouncewhileVibrateMode", true).apply();
        assertEquals("Alice is calling you.", spoken(ALICE));
    }

    @Test
    public void nextCallIsAnnouncedByTheCallServiceRestartedOnIdle() {
        // IDLE stops the first service, and destroying it queues a start of a new callService.
        // Passing that restart intent into ring shows the next caller is announced by the
        // restarted service.
        ServiceController<callService> first = ring(ALICE);
        assertEquals("Alice is calling you.", tts.getLastSpokenText());
        app.sendBroadcast(phone(EXTRA_STATE_IDLE).putExtra(EXTRA_INCOMING_NUMBER, ALICE));
        shadowOf(Looper.getMainLooper()).idle();
        stopped(true);
        first.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(callService.class.getName(), restart.getComponent().getClassName());
        ring(CAROL, restart).destroy();
        assertEquals("Carol is calling you.", tts.getLastSpokenText());
    }

    @Test
    public void idleAndOffHookStopCallService() {
        // Both IDLE and OFFHOOK must stop the service and clear the announcing flag, which is set
        // again before each state.
        for (String state : new String[]{EXTRA_STATE_IDLE, EXTRA_STATE_OFFHOOK}) {
            callService.announcing = true;
            app.sendBroadcast(phone(state).putExtra(EXTRA_INCOMING_NUMBER, ALICE));
            shadowOf(Looper.getMainLooper()).idle();
            stopped(true);
            assertFalse(callService.announcing);
        }
    }

    /**
     * Sends an explicit broadcast to alarmReceiver. With restarts true it expects one stop and one
     * start of callService; otherwise it expects neither.
     */
    private void alarm(boolean restarts) {
        app.sendBroadcast(new Intent(app, alarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        stopped(restarts);
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(restarts ? callService.class.getName() : null, i == null ? null : i.getComponent().getClassName());
    }

    @Test
    public void alarmRestartsCallServiceWhileRingCountAllows() {
        // ringCount 1 allows a restart and bumps the count to 2. With the default RepeatSpeakCount
        // the second alarm does nothing, and raising RepeatSpeakCount to 2 allows it again.
        alarm(true);
        assertEquals(2, callReceiver.ringCount);
        alarm(false);
        prefs.edit().putInt("RepeatSpeakCount", 2).apply();
        alarm(true);
    }

    @Test
    public void alarmFollowsRingerMode() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        alarm(true);
        // Resetting ringCount to 1 makes sure the ringer-mode preference, not the count, is what
        // blocks the next restarts.
        callReceiver.ringCount = 1;
        prefs.edit().putBoolean("AnnouncewhileSilentMode", false).apply();
        alarm(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        alarm(false);
    }
}
