/*
 * Static helpers shared across the app: a request counter, string storage in one private
 * SharedPreferences file, and X.509 certificate handling in the Android keystore or from bundled
 * files. They also look up the local and gateway IP addresses and guess a device's type from its
 * MAC and hostname. Only requestIDCounter holds state. The keystore and certificate helpers catch
 * every exception, print it and return null or nothing, so callers see a failure only as a null
 * result.
 */
package com.syrovik.samtools.Misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GlobalFunctions {

    /**
     * Not persisted, so IDs start again at 1 in each process.
     */
    private static int requestIDCounter = 0;

    /**
     * Increments before returning, so the first ID is 1, then 2, 3 and so on.
     */
    public static int getNewRequestID(){
        requestIDCounter++;
        return requestIDCounter;
    }

    public static int generateRandomNumber() {
        return new Random().nextInt() % 9999 + 1;
    }

    /**
     * A null context makes this a silent no-op. apply queues the disk write, so the value can be
     * read at once from memory but may not be on disk yet.
     */
    public static void writeValueForKey(String key, String value, Context context) {
        if (context == null) { return; }

        SharedPreferences.Editor editor = context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveCertificateToKeystore(String key, Certificate certificate, Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A keystore must be loaded before use; the AndroidKeyStore provider takes no stream
            // or password, hence null.
            keyStore.load(null);

            keyStore.setCertificateEntry(key, certificate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Certificate loadCertificateFromKeystore(String key, Context context) {
        Certificate certificate = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            certificate = keyStore.getCertificate(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificate;
    }

    public static void deleteCertificateFromKeystore(String key) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one X.509 certificate from a file under the app's assets. The stream is closed in
     * finally on both success and failure, and null is returned if opening or parsing fails.
     */
    public static Certificate loadCertificateFromAssets(String filename, Context context) {
        CertificateFactory cf = null;
        Certificate ca = null;
        InputStream caInput = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            caInput = new BufferedInputStream(context.getAssets().open(filename));
            ca = cf.generateCertificate(caInput);
            // ca is assigned before this cast, so even if the cast or print throws, the parsed
            // certificate is still returned.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return ca;
    }

    public static Certificate loadCertificateFromRaw(String filename) {
        CertificateFactory cf = null;
        Certificate ca = null;
        InputStream caInput = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            ClassLoader classLoader = GlobalFunctions.class.getClassLoader();
            // Looks the file up through the class loader under an "assets/" prefix rather than
            // through a Context. A missing resource gives a null stream, which makes
            // generateCertificate throw; the catch below handles it and the result stays null.
            caInput = classLoader.getResourceAsStream("assets/" + filename);
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate)ca).getSubjectDN());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return ca;
    }

    public static String readValueForKey(String key, Context context) {
        // Returns null both for a null context and for a key that was never written.
        if (context == null) return null;

        SharedPreferences sharedPref = context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE);
        String ret = sharedPref.getString(key, null);
        return ret;
    }

    public static String getRouterIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Formatter turns the integer gateway address from the DHCP info into dotted-quad text.
        String ip = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
        return ip;
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. Returns an empty string when nothing matches or the enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Only IPv6 text contains a colon, so a missing colon marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // Example: "fe80::1%wlan0" becomes "FE80::1".
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    /**
     * Only fills in a type that is still Unknown, and the first match wins: MAC prefixes, then
     * hostname keywords for mobile, computer and camera, in that order. So "android-pc" becomes
     * Mobile. hostname must be non-null; if nothing matches, the type stays Unknown.
     */
    public static void setDeviceType(Device device) {
        if (device.type != DeviceType.Unknown)
            return;

        if (device.mac.contains("d4:7b:b0")) {
            device.type = DeviceType.BezeqRepeater;
            return;
        }
        // Lower-cased to match MACs stored in lower case, like the check above, since contains is
        // case-sensitive.
        if ( device.mac.contains(("AC:3F:A4").toLowerCase())) {
            device.type = DeviceType.BezeqPiper;
            return;
        }

        String hostName = device.hostname.toLowerCase();

        String [] mobile = { "android", "iphone", "nexus", "xiaomi", "android", "miphone" };
        for (int i = 0 ; i < 6; i++)
        {
            if (hostName.contains(mobile[i])) {
                device.type = DeviceType.Mobile;
                return;
            }

        }
        String [] computer = {"mbp", "macbook", "mb", "pc", "desktop", "laptop", "thinkpad"};
        for (int i = 0 ; i < 7; i++)
        {
            if (hostName.contains(computer[i])) {
                device.type = DeviceType.Computer;
                return;
            }

        }
        String [] camera = {"camera", "monitor"};
        for (int i = 0 ; i < 2; i++)
        {
            if (hostName.contains(camera[i])) {
                device.type = DeviceType.Camera;
                return;
            }

        }
    }
}
