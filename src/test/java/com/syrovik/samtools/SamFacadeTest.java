/*
 * Before each test, logIn starts Host, pairs, seeds StandIns.home(), points MainModel at the
 * application, and connects as a fresh process. It then polls until the model is Authenticated.
 * The tests reach the facade through call and retrofit, which turn a listener or callback into a
 * returned value by waiting for its first non-null answer. They compare that value with the fields
 * of the shared Home, or change those fields first and check that the facade reflects the change.
 * With NAME_ASCENDING the methods run as devices, feedTexts, languages, logInWithQuoteInPassword,
 * parental, router, wifi.
 */
package com.syrovik.samtools;

import com.google.gson.Gson;
import com.syrovik.samapp.Host;
import com.syrovik.samapp.MainModel;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;
import com.syrovik.samtools.Objects.ParentalControlPolicy;
import com.syrovik.samtools.Objects.Router;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.User;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.SamCloud.responses.LanguageData;
import com.syrovik.samtools.WebSocket.SamWebSocket;
import com.syrovik.samtools.WebSocket.SamWebSocket.SamState;
import com.syrovik.samtools.network.entities.Category;
import com.syrovik.samtools.network.entities.ParentalControlContentCategory;
import com.syrovik.samtools.network.entities.ParentalControlContentService;
import com.syrovik.samtools.network.entities.ParentalService;
import com.syrovik.samtools.network.entities.ResponseBodyForLists;
import com.syrovik.samtools.network.entities.requests.CategoryByDaysListRequest;
import com.syrovik.samtools.network.entities.requests.ServicesByDaysListRequest;
import com.syrovik.samtools.network.retrofit.NetworkManager;
import com.syrovik.samtools.network.retrofit.RetrofitCallback;

import android.os.Looper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import standin.Home;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library calls the app's facade offers (MainModel / Sam / SamCloud / NetworkManager), each
 * answered by the stand-ins from their state, with a paired app logged in the way the app logs in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SamFacadeTest {

    /**
     * These three fields are reassigned by logIn before every test; sam is the instance the model
     * already holds.
     */
    private MainModel model;
    private Sam sam;
    private Home home;

    @Before
    public void logIn() {
        Host.start();
        Host.pair();
        home = StandIns.home();
        home.seed();
        model = MainModel.getInstance();
        model.appContext = RuntimeEnvironment.getApplication();
        // Both appContext and setContext are filled, because the model is a shared singleton that
        // outlives each test's application.
        model.setContext(RuntimeEnvironment.getApplication());
        sam = model.sam;
        // each test logs in afresh, as a new process would: a reconnect timer pending at the end of
        // the test before is gone with that test's main looper queue
        Host.asNewProcess();
        // Connecting comes after the new-process reset, so no reconnect left over from an earlier
        // test competes with this one.
        model.connect();
        awaitLogin();
    }

    /** The app reconnects on its timers (2 s after a drop), so the main looper's clock runs with the wait. */
    private void awaitLogin() {
        Host.waitFor("login", () -> {
            // Each poll moves the main looper's clock on by 200 ms, so a reconnect scheduled 2 s
            // after a drop fires after about 2000 / 200 = 10 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return model.samState == SamState.Authenticated;
        });
    }

    /** Runs a call and returns what its listener got first. */
    private static <T> T call(String what, Consumer<Consumer<T>> call) {
        AtomicReference<T> got = new AtomicReference<>();
        // got::set is handed to the call as its listener. A listener that passes null counts as
        // not yet answered, so a call must report a non-null value to end the wait.
        call.accept(got::set);
        Host.waitFor(what, () -> got.get() != null);
        return got.get();
    }

    private static <T> T retrofit(String what, Consumer<RetrofitCallback.onResponse<T>> call) {
        // Holds either the success value or an AssertionError built from the failure text, so the
        // failure is rethrown on the test thread rather than lost on the callback's thread.
        Object[] got = new Object[1];
        call.accept(new RetrofitCallback.onResponse<T>() {
            @Override public void onSuccess(T t) { got[0] = t; }
            @Override public void onFailure(String error) { got[0] = new AssertionError(error); }
        });
        Host.waitFor(what, () -> got[0] != null);
        if (got[0] instanceof AssertionError) throw (AssertionError) got[0];
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /**
     * Packs several listener arguments into one array, which is never null even when its members
     * are. An answer that is only a null error can therefore still end call's wait, as with
     * updated[0] below.
     */
    private static Object[] args(Object... a) { return a; }

    @Test
    public void devices() {
        ArrayList<String> online = call("online macs", l -> sam.getOnlineMacs((macs, e) -> l.accept(macs)));
        // The online MACs must equal exactly the set of home devices marked online.
        assertEquals(home.devices.values().stream().filter(d -> d.online).map(d -> d.mac).collect(Collectors.toSet()), new java.util.HashSet<>(online));

        // Threads are listed before the merged query, so threads named "pool-" that appear
        // afterwards can be attributed to it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ArrayList<Device> all = call("all devices", l -> sam.getAllDevicesIncludingOffline_v2((list, e) -> l.accept(list)));
        // the thread that merged the two answers ends once idle (the cloud requests' own pool, a deque's, stays)
        Set<Thread> merge = new HashSet<>(Thread.getAllStackTraces().keySet());
        merge.removeAll(before);
        merge.removeIf(t -> !t.getName().startsWith("pool-"));
        assertFalse(merge.isEmpty());
        // The merge threads must end, except a thread parked in a LinkedBlockingDeque, which the
        // comment above attributes to the cloud requests' pool.
        Host.waitFor("the merge thread's end", () -> merge.stream().noneMatch(t -> t.isAlive() && !Arrays.toString(t.getStackTrace()).contains("LinkedBlockingDeque")));
        assertEquals(home.devices.keySet(), all.stream().map(d -> d.mac).collect(Collectors.toSet()));
        // The merged list includes offline devices, flagged isOffline, as well as online ones.
        assertTrue(all.stream().filter(d -> d.mac.equals("00:17:88:aa:bb:05")).findFirst().get().isOffline);

        // The home is renamed after the first listing, so the query's displayName shows that
        // queryDevices reads the current state and not the earlier result.
        home.devices.get("b0:be:76:cd:ef:04").dname = "Noa's tablet";
        Object[] queried = call("query", l -> SamWebSocket.getInstance().queryDevices(new ArrayList<>(List.of("b0:be:76:cd:ef:04")), (list, e) -> l.accept(args(list, e))));
        assertEquals("Noa's tablet", ((ArrayList<Device>) queried[0]).get(0).displayName);
        assertEquals(SamError.none(), queried[1]);

        List<Device> registered = call("registered", l -> sam.getRegisteredDevices(new ArrayList<>(List.of("f4:f5:d8:89:ab:03")), (ok, list, e) -> l.accept(list)));
        assertEquals("Living room TV", registered.get(0).displayName);
        List<?> types = call("types", l -> sam.getDeviceTypeList((ok, list, e) -> l.accept(list)));
        assertEquals(6, types.size());

        Device tablet = all.stream().filter(d -> d.mac.equals("b0:be:76:cd:ef:04")).findFirst().get();
        // Enabling tracking sets the home device's tracked to 1. The status map is keyed by the
        // device's cloudID and holds only this one tracked device.
        assertTrue(call("track", l -> model.setTrackState(tablet, TrackingState.Enabled, (ok, e) -> l.accept(ok))));
        assertEquals(1, home.devices.get(tablet.mac).tracked);
        HashMap<String, TrackingState> tracked = call("track status", l -> model.getTrackStatus((ok, map, e) -> l.accept(map)));
        assertEquals(TrackingState.Enabled, tracked.get(tablet.cloudID));
        assertEquals(1, tracked.size());
    }

    /** A feed's texts take a device's name as it is, "$" and "\\" included. */
    @Test
    public void feedTexts() {
        // Downloading the texts first, with no stored copy, gives getAllFeeds the templates it
        // uses to format feed titles.
        LanguageData texts = call("texts", l -> LanguageRepository.getInstance().init(null, "en", listener(l)));
        // "$1" and "\" are the characters Java's regex replacement treats specially; the title
        // check shows that the name is inserted literally.
        home.devices.get("b0:be:76:cd:ef:04").dname = "Noa $1 C:\\tab";
        home.addFeed("device:malicious:domain", "b0:be:76:cd:ef:04", 3, System.currentTimeMillis(), "security", "security_network");
        List<Feed> feeds = call("feed", l -> sam.getAllFeeds((ok, list, e) -> l.accept(list)));
        List<String> titles = feeds.stream().map(f -> f.getTranslatedFormatedFeed().getTitle()).collect(Collectors.toList());
        // Passing titles.toString() as the message lists every title when the check fails.
        assertTrue(titles.toString(), titles.contains("Threat blocked on Noa $1 C:\\tab"));
    }

    @Test
    public void languages() throws Exception {
        LanguageRepository repo = LanguageRepository.getInstance();
        // The version set on the home comes back as the downloaded data's version, 5.
        home.langVersion = 5;
        LanguageData fetched = call("texts", l -> repo.init(null, "fr", listener(l)));
        assertEquals(5, fetched.getVersion());
        assertEquals("Stand-in Guard", repo.getPlaceholdersMap().get("company"));
        assertEquals("Threat blocked on %s", repo.getEventType("device:malicious:domain").getFeed().getTitle());
        // the stored copy is current: nothing is downloaded, the caller keeps its copy
        Object[] cached = call("cached", l -> repo.init(fetched, "en", new LanguageRepository.Listener<LanguageData>() {
            @Override public void onSuccess(LanguageData result) { l.accept(args(result)); }
            @Override public void onFailure(String error) { l.accept(args(error, error)); }
        }));
        assertEquals(1, cached.length);
        assertNull(cached[0]);

        // From here the cloud is unreachable for the rest of this test, so every call below
        // exercises its failure path.
        StandIns.stop();
        // This listener turns both outcomes into non-null strings, so the failure ends the wait
        // instead of throwing from the callback.
        String failure = call("unreachable", l -> repo.init(null, "en", new LanguageRepository.Listener<LanguageData>() {
            @Override public void onSuccess(LanguageData result) { l.accept("fetched"); }
            @Override public void onFailure(String error) { l.accept("failed: " + error); }
        }));
        assertTrue(failure, failure.startsWith("failed"));
        // a cloud call that gets no answer at all reports the failure (no body) instead of failing itself
        SamError noAnswer = call("policy unreachable", l -> sam.getDeviceParentalControlPolicy("b0:be:76:cd:ef:04", (e, p) -> l.accept(e)));
        // An unanswered policy request reports parsingError, the same error as an unknown device
        // in parental.
        assertEquals(SamError.parsingError(), noAnswer);
        // nor do the certificate and version checks and the feeds pass when the cloud cannot answer
        java.security.cert.Certificate agent = StandIns.agentCertificate();
        Object[] cert = call("cert unreachable", l -> sam.verifyCertForSamID(home.samId, agent, (ok, e) -> l.accept(args(ok, e))));
        // The certificate check reports false together with unknown, and the version check and
        // both feed calls likewise report no success.
        assertEquals(Arrays.asList(false, SamError.unknown()), Arrays.asList(cert));
        assertEquals(SamError.unknown(), call("version unreachable", l -> sam.checkAppVersionSupport("3.0.0", (v, update, e) -> l.accept(e))));
        assertFalse(call("dashboard feed unreachable", l -> sam.getFeedMainCategories((ok, n, pc, sec, list, e) -> l.accept(ok))));
        User noa = new User(1, "Noa");
        // The user needs a device ID for getParentalFeed to have a device to ask about.
        noa.getDevicesID().add("b0:be:76:cd:ef:04");
        assertFalse(call("parental feed unreachable", l -> sam.getParentalFeed(noa, (ok, count, list, e) -> l.accept(ok))));
        LanguageData local = call("bundled", l -> repo.initLocalForJsonTest(RuntimeEnvironment.getApplication(), listener(l)));
        assertEquals(0, local.getVersion());
        assertEquals("your home security service", repo.getPlaceholdersMap().get("company"));
    }

    private static LanguageRepository.Listener<LanguageData> listener(Consumer<LanguageData> l) {
        return new LanguageRepository.Listener<LanguageData>() {
            @Override public void onSuccess(LanguageData result) { l.accept(result); }
            // A failure throws from inside the callback, on whichever thread delivers it.
            @Override public void onFailure(String error) { throw new AssertionError(error); }
        };
    }

    /** A password holding a quote, a backslash and a slash reaches the agent as it is. */
    @Test
    public void logInWithQuoteInPassword() {
        // Waits for the device list from logIn's login before the credentials are swapped.
        Host.waitFor("the devices of the login before", () -> !model.devicesList.isEmpty());
        Credentials seeded = SamWebSocket.getInstance().locker.getCredentials();
        try {
            home.samPwd = "say \"hi\" \\ 7/8";
            // The home and the locker must hold the same new password, or the fresh login below
            // would be refused.
            SamWebSocket.getInstance().locker.setCredentials(new Credentials(seeded.samID, home.samPwd, seeded.cert));
            Host.asNewProcess();
            model.connect();
            awaitLogin();
        } finally {
            // The finally block restores both the home password and the locker even when the login
            // fails, so that later tests log in with the seeded credentials.
            home.samPwd = seeded.samPwd;
            SamWebSocket.getInstance().locker.setCredentials(seeded);
        }
    }

    @Test
    public void parental() {
        String mac = "b0:be:76:cd:ef:04";
        ParentalControlPolicy policy = call("policy", l -> sam.getDeviceParentalControlPolicy(mac, (e, p) -> l.accept(p)));
        // The seeded policy for this device is disabled. After enabling it with gambling on, the
        // home's reputation entry shows enabled, and a fresh read shows gambling on and adult
        // still off.
        assertFalse(policy.getEnabled());
        policy.setEnabled(true);
        policy.getConfig().setGambling(true);
        Object[] updated = call("update", l -> sam.updateDeviceParentalControlPolicy(policy, e -> l.accept(args(e))));
        assertNull(updated[0]);
        assertTrue(home.reputation.get(mac).get("enabled").getAsBoolean());
        ParentalControlPolicy again = call("policy again", l -> sam.getDeviceParentalControlPolicy(mac, (e, p) -> l.accept(p)));
        assertTrue(again.getEnabled() && again.getConfig().getGambling() && !again.getConfig().getAdult());
        // An unknown MAC gives different errors on each path: reading gives parsingError, and
        // updating gives unknown.
        SamError unknown = call("unknown device", l -> sam.getDeviceParentalControlPolicy("02:00:00:00:00:99", (e, p) -> l.accept(e)));
        assertEquals(SamError.parsingError(), unknown);
        policy.setMac("02:00:00:00:00:99");
        updated = call("update unknown", l -> sam.updateDeviceParentalControlPolicy(policy, e -> l.accept(args(e))));
        assertEquals(SamError.unknown(), updated[0]);

        NetworkManager api = sam.getSamCloud();
        // Six categories are expected, in the home's order, and services index 1 must be TikTok.
        List<Category> categories = retrofit("categories", api::getAllCategories).results;
        assertEquals(Arrays.asList("Adult content", "Gambling", "Violence", "Social networking", "Games", "Weapons"),
                categories.stream().map(Category::getName).collect(Collectors.toList()));
        List<ParentalService> services = retrofit("services", api::getServicesList).results;
        assertEquals("TikTok", services.get(1).getName());
        assertTrue(new Gson().toJson(retrofit("presets", api::getPreSetsList).results).contains("Teens"));
        int noa = home.users.keySet().iterator().next();
        // Two categories in WEEKEND mode must leave 6 category entries for the user.
        retrofit("apply", (RetrofitCallback.onResponse<com.syrovik.samtools.network.entities.ResponseBodyForLists<com.syrovik.samtools.network.entities.ParentalControlContentCategory>> l)
                -> api.createContentCategoryByDays(l, noa, new CategoryByDaysListRequest(categories.subList(0, 2), CategoryByDaysListRequest.DaysMode.WEEKEND)));
        assertEquals(6, home.userCategories.get(noa).size());
        // one chosen day is that day alone
        retrofit("one day", (RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentCategory>> l)
                -> api.createContentCategoryByDays(l, noa, new CategoryByDaysListRequest(categories.subList(2, 3), new ArrayList<>(List.of(3)))));
        assertEquals(7, home.userCategories.get(noa).size());
        retrofit("one service day", (RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentService>> l)
                -> api.createContentServicesByDays(l, noa, new ServicesByDaysListRequest(services.subList(0, 1), new ArrayList<>(List.of(5)))));
        assertEquals(1, home.userServices.get(noa).size());
        String userPolicy = new Gson().toJson(retrofit("user policy", (RetrofitCallback.onResponse<com.syrovik.samtools.network.entities.ResponseBodyForSingle<com.syrovik.samtools.network.entities.ParentalControlUserPolicy>> l) -> api.getUserPolicy(l, noa)).result);
        // The serialized user policy must carry the user's name and a "day":6 field.
        assertTrue(userPolicy, userPolicy.contains("Noa") && userPolicy.contains("\"day\":6"));
        // the user goes, and the reply without a body is no failure
        Object[] deleted = new Object[1];
        // The delete reply has no body, and it must still reach onSuccess, after which the home no
        // longer holds the user.
        api.deleteUser(noa, new RetrofitCallback.onResponse<ResponseBody>() {
            @Override public void onSuccess(ResponseBody body) { deleted[0] = "deleted"; }
            @Override public void onFailure(String error) { deleted[0] = "failed: " + error; }
        });
        Host.waitFor("delete user", () -> deleted[0] != null);
        assertEquals("deleted", deleted[0]);
        assertFalse(home.users.containsKey(noa));

        // logged out, the policy calls do not crash but say why
        new com.syrovik.samtools.Misc.Locker(RuntimeEnvironment.getApplication()).setCredentials(null);
        assertEquals(SamError.loggedOut(), call("policy logged out", l -> sam.getDeviceParentalControlPolicy(mac, (e, p) -> l.accept(e))));
        updated = call("update logged out", l -> sam.updateDeviceParentalControlPolicy(policy, e -> l.accept(args(e))));
        assertEquals(SamError.loggedOut(), updated[0]);
    }

    @Test
    public void router() {
        home.platform = "sam-home-3";
        home.minor = 4;
        assertEquals("sam-home-3", call("model", l -> model.getRouterModel((m, e) -> l.accept(m))));
        // The version is built from the home's major, minor and patch; only minor is set here, to
        // 4, and the expected result is "3.4.0".
        assertEquals("3.4.0", call("version", l -> model.getSamVersion((v, e) -> l.accept(v))));

        // The listener's three arguments are success, web UI and advanced. The seeded state reads
        // true, false for advanced and on for web UI, and the two toggles swap the last two, with
        // webGui stored as 0.
        Boolean[] modules = call("modules", l -> sam.getModulesState((ok, web, adv) -> l.accept(new Boolean[]{ok, web, adv})));
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(modules));
        assertTrue(call("web ui off", l -> sam.setWebUIState(false, l::accept)));
        assertTrue(call("advanced on", l -> sam.setAdvancedState(true, l::accept)));
        assertEquals(0, home.webGui);
        modules = call("modules", l -> sam.getModulesState((ok, web, adv) -> l.accept(new Boolean[]{ok, web, adv})));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(modules));

        home.publicIp = "198.51.100.7";
        Router router = call("internet", l -> model.getInternetState((r, e) -> l.accept(r)));
        assertTrue(router.isConnected);
        assertEquals("198.51.100.7", router.publicIP);

        // A successful restart drops the connection. The first wait sees the state leave
        // Authenticated, and awaitLogin then advances the looper past the reconnect timer until
        // login succeeds again.
        Object[] restart = call("restart", l -> model.restartRouter((ok, e) -> l.accept(args(ok, e))));
        assertEquals(true, restart[0]);
        Host.waitFor("the router drops the app", () -> model.samState != SamState.Authenticated);
        awaitLogin();
    }

    @Test
    public void wifi() {
        WifiData.SSID ssid = new WifiData.SSID();
        ssid.ssid_24g = "Attic";
        assertTrue(call("set ssid", l -> model.setSSID(ssid, (ok, e) -> l.accept(ok))));
        assertEquals("Attic", home.ssid24);
        // Only ssid_24g was set, yet reading back gives the same name for 5 GHz.
        assertEquals("Attic", call("get ssid", (Consumer<WifiData.SSID> l) -> model.getSSID((s, e) -> l.accept(s))).ssid_5g);

        WifiData.Encryption enc = new WifiData.Encryption();
        enc.pwd24G = "Green-Owl-2024";
        enc.encryptionType24G = enc.encryptionType5G = WifiEncryptionType.WPA;
        assertTrue(call("set password", l -> model.setWifiPassword(enc, (ok, e) -> l.accept(ok))));
        // WPA is stored in the home as encrypt24 1.
        assertEquals(Arrays.asList("Green-Owl-2024", 1), Arrays.asList(home.pass24, home.encrypt24));
        WifiData.Encryption read = call("get password", l -> model.getWifiPassword((e, err) -> l.accept(e)));
        assertEquals(WifiEncryptionType.WPA, read.encryptionType5G);

        ssid.ssid_24g = "Cellar";
        enc.pwd24G = "Red-Fox-77";
        enc.encryptionType24G = WifiEncryptionType.WPA2;
        assertTrue(call("set both", l -> sam.setWifiCreds(enc, ssid, (ok, e) -> l.accept(ok))));
        // setWifiCreds applies the 2.4 GHz values to both bands: both SSIDs become "Cellar", and
        // pass5 takes pwd24G.
        assertEquals(Arrays.asList("Cellar", "Cellar", "Red-Fox-77", 0), Arrays.asList(home.ssid24, home.ssid5, home.pass5, home.encrypt5));

        // the agent refuses a password shorter than 8: the app reports it and nothing changes
        enc.pwd24G = "short";
        // A password shorter than 8 characters is refused, so the listener gets false and the home
        // keeps the last accepted password.
        assertFalse(call("refused", l -> model.setWifiPassword(enc, (ok, e) -> l.accept(ok))));
        assertEquals("Red-Fox-77", home.pass24);
    }
}
