/*
 * Calls library helpers directly, with no connection: agent enum codes, FeedUtils placeholder
 * parsing, ParseResponse reading of login, version and device answers, and BuildRequest's login
 * message. Each test builds its own input, so the tests share no state and need no order.
 */
package com.syrovik.samtools;

import com.syrovik.samtools.Misc.FeedUtils;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.PushState;
import com.syrovik.samtools.Objects.Enums.SamLoginState;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_24_GHz;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_5_GHz;
import com.syrovik.samtools.WebSocket.RequestParser.BuildRequest;
import com.syrovik.samtools.WebSocket.RequestParser.ParseResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The library's rules the facade rests on: the agent's raw codes, feed placeholders, and how answers are read. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rawCodesOfTheAgent() {
        // valueOf(int) maps the agent's numeric code: 2 gives Wifi_5_GHz and -1 gives Unknown, but
        // an unmapped code such as 7 gives null rather than Unknown, so callers must check for
        // null.
        assertEquals(NetworkInterface.Wifi_5_GHz, NetworkInterface.valueOf(2));
        assertEquals(NetworkInterface.Unknown, NetworkInterface.valueOf(-1));
        assertNull(NetworkInterface.valueOf(7));
        // The Wi-Fi channel enums map from and to the agent's string codes, and the round trip
        // keeps the string, as "11" shows.
        assertEquals(WifiChannelType_24_GHz.Auto, WifiChannelType_24_GHz.valueOfRaw("0"));
        assertEquals("0", WifiChannelType_24_GHz.Auto.getRawValue());
        assertEquals("11", WifiChannelType_24_GHz.valueOfRaw("11").getRawValue());
        assertEquals(WifiChannelType_5_GHz.Channel149, WifiChannelType_5_GHz.valueOfRaw("149"));
        // A null raw value yields Unknown instead of throwing.
        assertEquals(WifiChannelType_5_GHz.Unknown, WifiChannelType_5_GHz.valueOfRaw(null));
    }

    @Test
    public void feedPlaceholders() throws Exception {
        HashMap<String, String> placeHolders = new HashMap<>();
        placeHolders.put("company", "Stand-in Guard");
        // The array mixes objects and bare strings. Object entries keep their keys, including a
        // key whose JSON value is null. A bare string becomes a one-key map. The string "company"
        // names a placeholder yet does not pick up the placeholder's value, while "literal" maps
        // to itself.
        List<LinkedHashMap<String, String>> params = FeedUtils.parseJsonArrayToListWithPlaceHolders(
                new JSONArray("[{\"device_name\":\"Kids tablet\"},{\"company\":null},\"company\",\"literal\"]"), placeHolders);
        assertEquals("Kids tablet", params.get(0).get("device_name"));
        assertEquals(true, params.get(1).containsKey("company") && params.get(1).get("company") == null);
        assertNull(params.get(2).get("company"));
        assertEquals("literal", params.get(3).get("literal"));
        // A null array gives an empty list, not an exception.
        assertEquals(0, FeedUtils.parseJsonArrayToListWithPlaceHolders(null, placeHolders).size());
    }

    @Test
    public void loginAnswers() throws Exception {
        String sam = "3f2a9c7e";
        // A result member means Success. An error whose data.samid equals the id passed in means
        // WrongPassword, a different samid means WrongSamID, and an error with no data means
        // Unknown.
        assertEquals(SamLoginState.Success, ParseResponse.login(new JSONObject("{\"id\":101,\"result\":{}}"), sam));
        assertEquals(SamLoginState.WrongPassword, ParseResponse.login(new JSONObject("{\"id\":101,\"error\":{\"data\":{\"samid\":\"3f2a9c7e\"}}}"), sam));
        assertEquals(SamLoginState.WrongSamID, ParseResponse.login(new JSONObject("{\"id\":101,\"error\":{\"data\":{\"samid\":\"other\"}}}"), sam));
        assertEquals(SamLoginState.Unknown, ParseResponse.login(new JSONObject("{\"id\":101,\"error\":{\"code\":-32000,\"message\":\"busy\"}}"), sam));
        // major, minor and patch are joined with dots: 3, 2 and 0 give "3.2.0". An error answer or
        // text that is not JSON gives null.
        assertEquals("3.2.0", ParseResponse.getSamVersion("{\"result\":{\"major\":3,\"minor\":2,\"patch\":0}}"));
        assertNull(ParseResponse.getSamVersion("{\"error\":{\"code\":-32001,\"message\":\"Not logged in\"}}"));
        assertNull(ParseResponse.getSamVersion("not json"));
    }

    @Test
    public void devicesWithoutZoneAndLoginWithQuotes() throws Exception {
        String entry = "{\"mac\":\"a4:83:e7:12:34:01\",\"conn_type\":2,\"ipv4\":\"192.168.1.21\",\"hname\":\"Danas-iPhone\",\"dname\":\"Dana's iPhone\","
                + "\"sig_str\":8,\"policy_state\":1,\"is_tracked\":0,\"device_type\":10001}";
        // The entry carries no zone field, and it must still parse both as a list member and as a
        // single device-changed event.
        Device listed = ParseResponse.queryDevices(new JSONArray("[" + entry + "]")).get(0);
        assertEquals("Dana's iPhone", listed.displayName);
        assertFalse(listed.isParentalControlEnabled);
        assertEquals("192.168.1.21", ParseResponse.eventDeviceChanged(new JSONObject(entry)).ip);

        String password = "say \"hi\" \\ 7/8";
        // The password holds a quote, a backslash and a slash; it reads back unchanged only if
        // loginToRouter escapes them inside the JSON it builds.
        JSONObject login = new JSONObject(BuildRequest.loginToRouter("3f2a9c7e", password, 101));
        assertEquals(password, login.getJSONArray("params").getJSONObject(0).getString("pwd"));

        assertEquals(PushState.Enabled, PushState.valueOf(1));
    }
}
