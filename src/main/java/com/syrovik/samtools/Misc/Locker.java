/*
 * Stores and retrieves the app's per-installation values: credentials, identifiers, a cloud token
 * and several service URLs, each under its own string key. A client certificate is kept in the
 * keystore under "samcert". Each setter and getter is a thin wrapper around a Utils write or read
 * call using the Context given at construction, and getDeviceUUID creates an installation ID on
 * first use.
 */
package com.syrovik.samtools.Misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.UrlManager;

import java.security.cert.Certificate;
import java.util.UUID;

public class Locker {

    /**
     * setCredentials calls getSharedPreferences on it directly, and every other call passes it
     * along; it is not checked for null here.
     */
    private Context context = null;

    public Locker (Context context) {
        this.context = context;
    }

    /**
     * A null credentials object passes null for the certificate and writes null for both strings,
     * which SharedPreferences treats as removing them. commit blocks until the values are written.
     */
    public void setCredentials(Credentials credentials) {
        Utils.saveCertificateToKeystore("samcert", credentials != null ? credentials.cert : null);

        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE).edit();
        editor.putString("samid", credentials != null ? credentials.samID : null);
        editor.putString("sampwd", credentials != null ? credentials.samPwd : null);
        editor.commit();
    }

    public void setMobileID(String mobileID) {
        Utils.writeValueForKey("mobile_id", mobileID, this.context);
    }

    /**
     * Writes null under the key that getDeviceUUID checks, so a null read back there produces a
     * new ID.
     */
    public void clearInstallationUUID() {
        Utils.writeValueForKey("installation_uuid", null, this.context);
    }

    public void setSerial(String serial) {
        Utils.writeValueForKey("serial", serial, this.context);
    }

    public void setPhone(String phone) {
        Utils.writeValueForKey("phone", phone, this.context);
    }

    public void setCloudToken(String cloudToken) {
        Utils.writeValueForKey("cloud_token", cloudToken, context);
    }

    public void setProxyURL(String proxyURL) {
        Utils.writeValueForKey("proxy_url", proxyURL, this.context);
    }

    public void setGatewayURL(String gatewayURL) {
        Utils.writeValueForKey("gateway_url", gatewayURL, this.context);
    }

    public void setCRMURL(String crmURL) {
        Utils.writeValueForKey("crm_url", crmURL, this.context);
    }

    public void setFeedURL(String feedURL) {
        Utils.writeValueForKey("feed_url", feedURL, this.context);
    }

    public void setParentalURL(String parentalURL) {
        Utils.writeValueForKey("parental_url", parentalURL, this.context);
    }

    /**
     * Returns null unless both ID and password are stored; the certificate may be null even when
     * credentials are returned.
     */
    public Credentials getCredentials() {
        String samID = Utils.readValueForKey("samid", this.context);
        String samPwd = Utils.readValueForKey("sampwd", this.context);
        Certificate cert = Utils.loadCertificateFromKeystore("samcert");
        Credentials credentials = null;
        if (samID != null && samPwd != null) {
            credentials = new Credentials(samID, samPwd, cert);
        }
        return credentials;
    }

    /**
     * Generates a lower-case random UUID when the stored value is null or empty, stores it, then
     * returns a fresh read. Later calls return the same ID until it is cleared.
     */
    public String getDeviceUUID() {
        if (Utils.readValueForKey("installation_uuid", this.context) == null ||
                Utils.readValueForKey("installation_uuid", this.context).equals("")) {
            String deviceID = UUID.randomUUID().toString().toLowerCase();
            Utils.writeValueForKey("installation_uuid", deviceID, this.context);
        }
        return Utils.readValueForKey("installation_uuid", this.context);
    }

    public String getMobileID() {
        return Utils.readValueForKey("mobile_id", this.context);
    }

    public String getSerial() {
        return Utils.readValueForKey("serial", this.context);
    }

    public String getPhone() {
        return Utils.readValueForKey("phone", this.context);
    }

    public String getCloudToken() { return Utils.readValueForKey("cloud_token", context); }

    public String getProxyURL() {
        return Utils.readValueForKey("proxy_url", this.context);
    }

    public String getGatewayURL() {
        return Utils.readValueForKey("gateway_url", this.context);
    }

    public String getCRMURL() {
        return Utils.readValueForKey("crm_url", this.context);
    }

    public String getFeedURL() {
        return Utils.readValueForKey("feed_url", this.context);
    }

    public String getParentalURL() {
        return Utils.readValueForKey("parental_url", this.context);
    }

    /**
     * Any exception from UrlManager, including getCertificates returning null, yields null instead
     * of propagating.
     */
    public Certificate getProxyCertificate()
    {
        try {
            UrlManager urls = UrlManager.getInstance();
            return urls.getCertificates().getRootCA();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads a bundled certificate file by name; any thrown exception becomes null.
     */
    public Certificate getCRMCertificate()
    {
        Certificate cert = null;
        try {
            cert = Utils.loadCertificateFromRaw("bezeq_crt.crt");
            return cert;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public String getPushToken() { return ""; }

    public void setPushToken(String pushToken) {

    }
}
