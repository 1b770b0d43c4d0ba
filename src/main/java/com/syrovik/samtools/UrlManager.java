/*
 * Derives the app's service endpoints from one base domain and holds them in an eagerly created
 * singleton. The constructor picks the base: the stored one when credentials exist, otherwise the
 * build's BASE_URL. configure builds each https or wss URL from a subdomain, the base and a path,
 * chooses the log endpoint and root certificate by substring tests, and stores the base last.
 * Getters throw IllegalStateException for a field that is still null. SamInitProvider.context must
 * be available before first use, because construction reads preferences and credentials.
 */
package com.syrovik.samtools;

import android.text.TextUtils;
import android.util.Log;

import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.SamInitProvider;

import java.security.cert.Certificate;

public class UrlManager {

    private static final String TAG = "UrlManager";
    private static final String TELENET_SUFFIX = "carrier.example";
    private static final String SAM_SUFFIX = "vendor.";

    private static final String LOG_URL_DEFAULT = "https://logproxy.vendor.example/mobile_logs";
    private static final String LOG_URL_TELENET = "https://logproxy.prod.carrier.vendor.example/mobile_logs";

    /**
     * Built at class initialization, so the constructor's configuration runs the first time the
     * class is touched, for example through LanguageService.BASE_URL.
     */
    private static final UrlManager ourInstance = new UrlManager();

    private String LANGUAGE;
    private String PROXY;
    private String GATEWAY;
    private String CRM;
    private String FEED;
    private String FEED_CATEGORY;
    private String PARENTAL;
    private String DEVICES;
    private String LOG;
    private final Certificates certificates = new Certificates();


    public static UrlManager getInstance() {
        return ourInstance;
    }

    private UrlManager() {
        handleAppUpdate();
    }

    /**
     * An unpaired device always restarts from the build's base url, and configure then overwrites
     * any stored one.
     */
    private void handleAppUpdate() {
        String prevUrl = GlobalFunctions.readValueForKey("KEY_BASE_URL", SamInitProvider.context);
        if (isPaired()) {
            // a paired device keeps the base url it was configured with, if one was stored
            if (prevUrl == null) {
                configure(BuildConfig.BASE_URL);
            } else {
                configure(prevUrl);
            }
        } else {
            // initial config
            configure(BuildConfig.BASE_URL);
        }
    }

    private boolean isPaired() {
        return new Locker(SamInitProvider.context).getCredentials() != null;
    }

    public void configure(String baseUrl) {
        configureGateway(loadBaseUrlFromSP(baseUrl));
        configureProxy(loadBaseUrlFromSP(baseUrl));
        configureCrm(loadBaseUrlFromSP(baseUrl));
        configureFeed(loadBaseUrlFromSP(baseUrl));
        configureFeedCategory(loadBaseUrlFromSP(baseUrl));
        configureParental(loadBaseUrlFromSP(baseUrl));
        configureDevices(loadBaseUrlFromSP(baseUrl));
        configureLog(loadBaseUrlFromSP(baseUrl));
        configureLanguageURL(baseUrl);

        certificates.configure(loadBaseUrlFromSP(baseUrl));

        // Saving comes last, so each loadBaseUrlFromSP call above still reads the previously
        // stored value.
        saveBaseUrlToSP(baseUrl);

        Log.i(TAG, "configure: " + baseUrl);
    }

    private void configureLanguageURL(String baseUrl) {
        // create multi language
        LANGUAGE = "https://app-static.demo.vendor-static.example";
    }

    private void configureGateway(String baseUrl) {
        GATEWAY = Pattern.format(getPostFix(), baseUrl, "/");
    }

    private void configureProxy(String baseUrl) {
        PROXY = Pattern.formatProxy("wsproxy", baseUrl, "/proxy/app");
    }

    private void configureCrm(String baseUrl) {
        CRM = Pattern.format("crm", baseUrl, "/v1.2/");
    }

    private void configureFeed(String baseUrl) {
        FEED = Pattern.format(getPostFix(), baseUrl, "/v1/mobile");
    }

    private void configureFeedCategory(String baseUrl) {
        FEED_CATEGORY = Pattern.format(getPostFix(), baseUrl, "/v1/mobile");
    }

    private void configureParental(String baseUrl) {
        PARENTAL = Pattern.format(getPostFix(), baseUrl, "/v1/mobile/");
    }

    private void configureDevices(String baseUrl) {
        DEVICES = Pattern.format(getPostFix(), baseUrl, "/v1/");
    }

    /**
     * The base is lowercased before the suffix test. With the build's base
     * ".prod.tenant.vendor.example" there is no match, so LOG_URL_DEFAULT is kept.
     */
    private void configureLog(String baseUrl) {
        LOG = LOG_URL_DEFAULT;
        if (baseUrl.toLowerCase().contains(TELENET_SUFFIX)) {
            LOG = LOG_URL_TELENET;
        }
    }

    /**
     * Both branches return a string equal to baseUrl: the stored value is returned only when
     * TextUtils.equals finds it identical, and a null stored value falls to the else branch.
     */
    private String loadBaseUrlFromSP(String baseUrl) {
        // read base url from SharedPreferences
        String prevBaseUrl = GlobalFunctions.readValueForKey("KEY_BASE_URL", SamInitProvider.context);
        if (TextUtils.equals(prevBaseUrl, baseUrl)) {
            return prevBaseUrl;
        } else {
            return baseUrl;
        }
    }

    private void saveBaseUrlToSP(String baseUrl) {
        GlobalFunctions.writeValueForKey("KEY_BASE_URL", baseUrl, SamInitProvider.context);
    }

    /**
     * Used by every getter: a null field means configure has not set it yet, so the caller gets an
     * exception instead of a null URL.
     */
    private static String checkIfCalledBeforeConfigured(String url) {
        if (url == null) {
            throw new IllegalStateException("Cannot get url before it was configured. Make sure that you call configure before trying to get the url");
        }
        return url;
    }

    public String LANGUAGE() {
        return checkIfCalledBeforeConfigured(LANGUAGE);
    }

    public String PROXY() {
        return checkIfCalledBeforeConfigured(PROXY);
    }

    public String GATEWAY() {
        return checkIfCalledBeforeConfigured(GATEWAY);
    }

    public String CRM() {
        return checkIfCalledBeforeConfigured(CRM);
    }

    public String FEED() {
        return checkIfCalledBeforeConfigured(FEED);
    }

    public String FEED_CATEGORY() {
        return checkIfCalledBeforeConfigured(FEED_CATEGORY);
    }

    public String PARENTAL() {
        return checkIfCalledBeforeConfigured(PARENTAL);
    }

    public String DEVICES() {
        return checkIfCalledBeforeConfigured(DEVICES);
    }

    public String LOG() {
        return checkIfCalledBeforeConfigured(LOG);
    }

    public Certificates getCertificates() {
        return certificates;
    }

    private String getPostFix() {
        return "agent-gateway";
    }



    /**
     * Holds only the raw-resource name of the pinned root certificate. getRootCA loads the
     * certificate from that name on each call.
     */
    public static class Certificates {
        private String rootCA;

        public void configure(String companyUrl) {
            configureRoot(companyUrl);
        }

        private void configureRoot(String companyUrl) {
            // After lowercasing, any base containing "vendor." selects the first file name and
            // every other base selects the second; the build's base selects the first.
            rootCA = companyUrl.toLowerCase().contains(SAM_SUFFIX)?
                    "amazon_securing_sam.crt" : "tln_root_ca_pinned.crt";
        }

        public Certificate getRootCA() {
            return GlobalFunctions.loadCertificateFromRaw(checkIfCalledBeforeConfigured(rootCA));
        }
    }

    /**
     * Joins subdomain, base and path without adding separators, so the base must supply its
     * leading dot and the path its own slash.
     */
    private static class Pattern {
        private static final String PATTERN = "https://%s%s%s";
        private static final String PROXY_PATTERN = "wss://%s%s%s";

        public static String format(String subdomain, String baseUrl, String path) {
            return String.format(PATTERN, subdomain, baseUrl, path);
        }

        public static String formatProxy(String subdomain, String baseUrl, String path) {
            return String.format(PROXY_PATTERN, subdomain, baseUrl, path);
        }
    }



}
