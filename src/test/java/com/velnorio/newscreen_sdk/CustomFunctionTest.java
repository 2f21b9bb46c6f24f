/*
 * Robolectric tests for the NewscreenGet string encoders and for NewscreenGetDeviceInfo. Each
 * encoder is checked by a round trip through its matching decoder. The phone-state variant is
 * checked with and without the READ_PHONE_STATE permission. Device info is read back from shadowed
 * telephony and service state.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velnorio.newscreen_sdk.CustomFunction.NewscreenGet;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenGetDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFunctionTest {

    @Test
    public void encodingRoundTrips() {
        // The sample mixes Korean text, a space, "&" and "=", so the URL and Base64 steps must
        // handle multibyte and reserved characters.
        String content = "sdk_key=abc&app_name=뉴스 앱";
        assertEquals("cba", NewscreenGet.getReverse("abc"));
        assertEquals(content, NewscreenGet.getBase64decode(NewscreenGet.getBase64encode(content)));
        assertEquals(content, NewscreenGet.getURLDecode(NewscreenGet.getURLEncode(content)));
        // set_co puts one letter after every 7 characters, the last short piece included; get_co takes them out
        for (String s : new String[] {"", "abcdefg", "abcdefgh", "abcdefghijklmnopq"}) {
            String co = NewscreenGet.set_co(s);
            // One extra letter per started 7-character piece: "" gives 0, 7 characters give 8, 8
            // give 10 (two pieces), and 17 give 20 ((17+6)/7 = 3 extra).
            assertEquals((s.length() + 6) / 7 + s.length(), co.length());
            assertEquals(s, NewscreenGet.get_co(co));
        }
        String encoded = NewscreenGet.getBase64EncodeReverseForGonggam(content, "", null);
        // The decode order is URL decoding first, then the reverse/Base64 decoding, so the URL
        // step is the outermost layer of the encoding.
        assertEquals(content, NewscreenGet.getBase64DecodeReverse(NewscreenGet.getURLDecode(encoded)));
    }

    @Test
    public void phoneParametersNeedReadPhoneState() {
        // With a context but no READ_PHONE_STATE permission, the second variant returns an empty
        // string instead of an encoded one.
        assertEquals("", NewscreenGet.getBase64EncodeReverse2("a=1", "p", app()));
        // with no context there is nothing to add or to check
        assertEquals("a=1", NewscreenGet.getBase64DecodeReverse(NewscreenGet.getURLDecode(NewscreenGet.getBase64EncodeReverse("a=1", "p", null))));
        assertEquals("a=1", NewscreenGet.getBase64DecodeReverse2(NewscreenGet.getURLDecode(NewscreenGet.getBase64EncodeReverse2("a=1", "p", null))));

        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE");
        String encoded = NewscreenGet.getBase64EncodeReverse2("a=1", "p", app());
        String decoded = NewscreenGet.getBase64DecodeReverse2(NewscreenGet.getURLDecode(encoded));
        // Once the permission is granted, the decoded text keeps a=1 at the front and carries the
        // host package name under the key passed as the second argument, between two d parameters.
        assertTrue(decoded, decoded.startsWith("a=1&d="));
        assertTrue(decoded, decoded.contains("&p=com.velnorio.newscreen_sdk&d="));
    }

    @Test
    public void deviceInfo() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The number is stored in international form; getHp must turn "+82 10 1234 5678" into
        // "01012345678", replacing +82 with a leading 0 and dropping the spaces.
        shadowOf(tm).setLine1Number("+82 10 1234 5678");
        NewscreenGetDeviceInfo info = new NewscreenGetDeviceInfo(app());

        assertEquals("01012345678", info.getHp());
        assertEquals(Build.BRAND + "/" + Build.MODEL, info.getDeviceInfo());
        // Marks NewscreenService as running for this package, which is what isMyServiceRunning
        // looks up.
        SdkTestSupport.runningNewscreenServices(app().getPackageName());
        assertTrue(info.isMyServiceRunning(com.velnorio.newscreen_sdk.Service.NewscreenService.class));
    }
}
