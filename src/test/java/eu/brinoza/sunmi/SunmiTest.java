/*
 * Robolectric tests drive the Sunmi Cordova plugin through execute and check two things: the
 * type/message events sent back on each callback context, and the settings and callbacks left on
 * the stubbed kernel's device objects. setUp loads the plugin from plugin.xml into a real Cordova
 * web view and registers a fake scanner service. Every action goes through run, so that queued
 * main-looper work finishes before the assertions.
 */
package eu.brinoza.sunmi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.scanner.ScannerService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class SunmiTest {

    /**
     * Records each result as type/message, taken from its JSON payload; a payload lacking either
     * key fails the test.
     */
    static class Page extends CallbackContext {
        final List<String> events = new ArrayList<>();

        Page() {
            // No web view is given, because the override below captures results instead of sending
            // them.
            super("id", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            try {
                JSONObject event = new JSONObject(result.getMessage());
                events.add(event.getString("type") + "/" + event.getString("message"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * getInstance always returns one static instance, and its device fields are replaced on every
     * connect.
     */
    private final SunmiPayKernel kernel = SunmiPayKernel.getInstance();
    private Activity activity;
    private Sunmi sunmi;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        parser.parse(xml);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
        sunmi = (Sunmi) webView.getPluginManager().getPlugin("Sunmi");
        // Binding to the scanner intent yields a fake service whose scan broadcasts the code
        // 4006381.
        Intent scanner = new Intent("com.sunmi.scanner.IScanInterface").setPackage("com.sunmi.scanner");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(scanner,
                new ComponentName("com.sunmi.scanner", "ScannerService"), new ScannerService(activity, "4006381"));
    }

    /**
     * Idling the main looper runs queued work, such as service connections and broadcast delivery,
     * before the page is returned.
     */
    private Page run(String action, Object... args) throws Exception {
        Page page = new Page();
        sunmi.execute(action, new JSONArray(List.of(args)), page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void initKioskConnectsAndHidesNavigationBar() throws Exception {
        assertEquals(List.of("device/connected"), run("init", "kiosk").events);
        assertEquals(0, (int) kernel.mBasicOptV2.statusBarDropDownMode);
        assertEquals(0, (int) kernel.mBasicOptV2.navigationBarVisibility);
    }

    @Test
    public void lostHardwareServiceIsReportedAsDisconnected() throws Exception {
        Page init = run("init");
        // Index 0 is taken as the pay hardware connection; disconnecting it makes the stub clear
        // its devices and call onDisconnectPaySDK.
        shadowOf(activity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(List.of("device/connected", "device/disconnected"), init.events);
    }

    @Test
    public void readGivesRfCardUidWithHighBeepAndStopsWaiting() throws Exception {
        run("init");
        Page read = run("read");
        assertEquals(AidlConstants.CardType.MIFARE.getValue(), kernel.mReadCardOptV2.cardType);
        // Fires the check-card callback the plugin registered, as the reader would on finding an
        // RF card.
        kernel.mReadCardOptV2.callback.findRFCard("04A1B2C3");
        assertEquals(List.of("tagUid/04A1B2C3"), read.events);
        // 1288 is the buzzer frequency expected after a successful read, and 587 after an error.
        assertEquals(1288, (int) kernel.mBasicOptV2.buzzerFrequency);
        // A null callback shows that the plugin cancelled the check once the card was found.
        assertNull(kernel.mReadCardOptV2.callback);
    }

    @Test
    public void readGivesErrorsIcAndMagneticCards() throws Exception {
        run("init");
        Page read = run("read");
        Bundle info = new Bundle();
        // An error is expected to yield an empty tagUid event.
        kernel.mReadCardOptV2.callback.onError(-1, "timeout");
        assertEquals(587, (int) kernel.mBasicOptV2.buzzerFrequency);
        kernel.mReadCardOptV2.callback.findICCard("3B68");
        kernel.mReadCardOptV2.callback.findMagCard(info);
        // The Mag message is the bundle's toString text.
        assertEquals(List.of("tagUid/", "IC/3B68", "Mag/" + info), read.events);
    }

    @Test
    public void kioskAfterInitWithoutModeHidesNavigationBar() throws Exception {
        run("init");
        // Init without a mode leaves the navigation bar visible (1); kiosk then sets screen mode
        // -1 and hides the bar.
        assertEquals(1, (int) kernel.mBasicOptV2.navigationBarVisibility);
        run("kiosk");
        assertEquals(-1, (int) kernel.mBasicOptV2.screenMode);
        assertEquals(0, (int) kernel.mBasicOptV2.navigationBarVisibility);
    }

    @Test
    public void exitShowsNavigationBar() throws Exception {
        run("init", "kiosk");
        run("exit");
        assertEquals(1, (int) kernel.mBasicOptV2.navigationBarVisibility);
    }

    @Test
    public void cancelDropsWaitingReadAndTellsInitCallback() throws Exception {
        Page init = run("init");
        run("read");
        run("cancel");
        assertNull(kernel.mReadCardOptV2.callback);
        // The cancelled event arrives on the init callback, not on the cancel call's own.
        assertEquals(List.of("device/connected", "device/cancelled"), init.events);
    }

    @Test
    public void scanSendsCodeToInitCallback() throws Exception {
        run("init");
        // The second init's callback is the one that receives later events, and the scan after
        // onDestroy must add nothing.
        Page init = run("init");
        run("scan");
        sunmi.onDestroy();
        run("scan");
        assertEquals(List.of("device/connected", "scanResult/4006381"), init.events);
    }

    @Test
    public void scanWithNoScannerBoundSendsNothing() throws Exception {
        // Without init, no scanner is bound, so scan sends no event.
        assertTrue(run("scan").events.isEmpty());
    }
}
