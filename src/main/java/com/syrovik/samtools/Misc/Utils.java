/*
 * Static helpers that share one private preferences file, the Android Keystore, embedded RSA
 * public keys and Firestore. String values are written synchronously, written asynchronously with
 * a one-shot change callback, or read back, all under the same file name. X.509 certificates are
 * parsed from assets, class-loader resources or Base64 text, and stored, fetched or deleted in the
 * Android Keystore by alias. Each keystore method opens and loads the keystore itself, so no setup
 * call has to come first. Dotted version strings are compared numerically, and signatures are
 * checked against two embedded keys.
 */
package com.syrovik.samtools.Misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Utils
{
	private static final String TAG = "Utils";
	/**
	 * Starts empty and is only read here, by updateLogData, which uses it both as a field of each
	 * log entry and in the collection name.
	 */
	static String samId = "";

	private static final String ENCRYPTION_ALGORITHM = "RSA";
	/**
	 * Used with Signature, where it means a SHA-256 digest signed with RSA; ENCRYPTION_ALGORITHM
	 * above is only used to build the key objects in KeyFactory.
	 */
	private static final String HASH_ENCRYPTION_ALGORITHM = "SHA256withRSA";


	/**
	 * A null context makes this a silent no-op. commit() writes to disk before returning, so a
	 * readValueForKey right after sees the value.
	 */
	public static void writeValueForKey(String key, String value, Context context)	{
		if (context == null) return;
		SharedPreferences sharedPref = context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Preferences hold their change listeners weakly, so each pending one is held here until it
	 * fires.
	 */
	private static final Set<SharedPreferences.OnSharedPreferenceChangeListener> pendingWrites = new HashSet<>();

	/**
	 * The listener removes itself on the first change to this preferences file. That change may
	 * come from another key written first, so the key passed on can differ from the one stored
	 * here. An unchanged value fires no change, so the caller is told at once.
	 */
	public static void writeValueForKeyAsync(String key, String value, Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)	{
		if (context == null) return;
		SharedPreferences sp = context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE);
		// TextUtils.equals treats two nulls as equal, so storing null under a key that is absent
		// also takes this early path.
		if (TextUtils.equals(value, sp.getString(key, null))) {
			// In this path the callback runs synchronously on the caller's thread with the
			// requested key, before this method returns.
			listener.onSharedPreferenceChanged(sp, key);
			return;
		}
		SharedPreferences.OnSharedPreferenceChangeListener once = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Unregistering before calling out means a write made inside the caller's listener
				// does not reach this wrapper a second time.
				sp.unregisterOnSharedPreferenceChangeListener(this);
				pendingWrites.remove(this);
				listener.onSharedPreferenceChanged(sharedPreferences, key);
			}
		};
		// The strong reference is taken before registering, so the wrapper cannot be collected
		// between registration and the change it waits for.
		pendingWrites.add(once);
		sp.registerOnSharedPreferenceChangeListener(once);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// apply() updates the in-memory copy at once and writes to disk later; the change
		// notification, not this return, marks completion.
		editor.apply();
	}

	public static void saveCertificateToKeystore(String alias, Certificate certificate) {
		// A null certificate is ignored. Any keystore failure is only printed, so the caller
		// cannot tell whether the entry was stored.
		if (certificate == null) return;
		try
		{
			//Get the instance of AndroidKeyStore Created by AndroidKeyStoreProvider
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// A KeyStore must be loaded before use; the null argument loads it without a password
			// or stream.
			keyStore.load(null);
			// Save the certificate under the alias
			keyStore.setCertificateEntry(alias, certificate);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both when no entry has this alias and when opening the keystore fails.
	 */
	public static Certificate loadCertificateFromKeystore(String alias) {
		Certificate certificate = null;
		//fetch the certificate
		try
		{
			//Get the instance of AndroidKeyStore Created by AndroidKeyStoreProvider
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			//Fetch the certificate by the alias
			certificate = keyStore.getCertificate(alias);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return certificate;
	}

	public static void deleteCertificateFromKeystore (String alias) {
		try
		{
			//Get the instance of AndroidKeyStore Created by AndroidKeyStoreProvider
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			//delete the certificate by the alias
			keyStore.deleteEntry(alias);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CertificateFactory accepts a single certificate here in either binary DER or Base64 PEM
	 * form.
	 */
	public static Certificate loadCertificateFromAssets(String fileName, Context context) throws CertificateException, IOException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = new BufferedInputStream( context.getAssets().open(fileName) );
		Certificate certificate = cf.generateCertificate(caInput);
		caInput.close();
		return certificate;
	}

	public static Certificate loadCertificateFromRaw(String fileName) throws CertificateException, IOException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		ClassLoader classLoader = Utils.class.getClassLoader();
		// The class loader looks up the path inside the packaged application, so fileName must be
		// relative to res/raw.
		InputStream caInput = classLoader.getResourceAsStream("res/raw/" + fileName);
		Certificate ca = cf.generateCertificate(caInput);
		caInput.close();
		return ca;
	}


	public static Certificate convertBase64StringToCertificate(String base64String) throws CertificateException, IOException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		// Stripping the PEM header and footer leaves only the Base64 body, which is decoded into
		// the DER bytes that the factory parses.
		base64String = base64String.replaceAll("-----BEGIN CERTIFICATE-----", "");
		base64String = base64String.replaceAll("-----END CERTIFICATE-----", "");

		byte[] decoded = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
		InputStream caInput = new ByteArrayInputStream(decoded);

		Certificate ca = cf.generateCertificate(caInput);

		// The cast holds because an X.509 CertificateFactory produces X509Certificate objects. The
		// subject is printed to standard output.
		System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		caInput.close();
		return ca;
	}

	public static String readValueForKey(String key, Context context)
	{
		if (context == null) return null;
		SharedPreferences sharedPref = context.getSharedPreferences("com.syrovik.samapp", Context.MODE_PRIVATE);
		String value = sharedPref.getString(key, null);
		return value;
	}

	/**
	 * Relies on SamInitProvider.context being set. Only an Error thrown here leaves "unknown" as
	 * the result; exceptions pass to the caller.
	 */
	public static String getPackageName()
	{
		String packageName = "unknown";
		try
		{
			Context app = SamInitProvider.context;
			packageName = app.getPackageName();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		return  packageName;
	}

	/**
	 * Returns true only for versions strictly above 2.9.0: "2.9.1" and "3.0.0" give true, while
	 * "2.9.0" and "2.8.9" give false. The string needs at least three numeric dot-separated parts,
	 * otherwise indexing or parseInt throws.
	 */
	public static boolean isVersion32Batch(String version) {
		if (TextUtils.isEmpty(version))
			return false;
		String[] splited = version.split("\\.");
		String major = splited[0]; //2
		String minor = splited[1]; //9
		String patch = splited[2]; //4

		if (Integer.parseInt(major) < 2)
			return false;
		if (Integer.parseInt(major) > 2)
			return true;
		if (Integer.parseInt(minor) < 9)
			return false;
		if (Integer.parseInt(minor) > 9)
			return true;
		if (Integer.parseInt(patch) > 0)
			return true;

		return false;
	}

	/**
	 * Same comparison as isVersion32Batch, but against 2.10.0: "2.10.1" and "2.11.0" give true,
	 * "2.10.0" and "2.9.9" give false.
	 */
	public static boolean isVersionNormalizeBw(String agentVersion) {
		Log.i(TAG, "isVersionNormalizeBw: agentVersion: " + agentVersion);
		if (TextUtils.isEmpty(agentVersion)) {
			return false;
		}
		String[] splited = agentVersion.split("\\.");
		String major = splited[0];
		String minor = splited[1];
		String patch = splited[2];

		if (Integer.parseInt(major) < 2)
			return false;
		if (Integer.parseInt(major) > 2)
			return true;
		if (Integer.parseInt(minor) < 10)
			return false;
		if (Integer.parseInt(minor) > 10)
			return true;
		if (Integer.parseInt(patch) > 0)
			return true;

		return false;
	}

	public static void sendLogToFireStore(String id, Map<String, Object> data) {
	}

	private static boolean isWhiteLabelApp(){
		return false;
	}

	private static void updateLogData(String method, Map<String, Object> data) {
		// A null map is replaced so that the entry fields can still be written. A non-null map is
		// modified in place, and any existing keys with these names are overwritten.
		if (data == null) {
			data = new HashMap<>();
		}
		data.put("SamId", samId);
		data.put("Action", method);
		data.put("DateTime", Calendar.getInstance().getTime());
		data.put("TimeStamp", Calendar.getInstance().getTimeInMillis());
		String collectionName;
		// a known router gets its own named collection
		if (samId.equals("b84f1bf37cb5440e97eb60f24b323a99") || samId.equals("b84f1bf3-7cb5-440e-97eb-60f24b323a99")) {
			collectionName = "Test router";
		}
		else
			collectionName = "samid: " + samId;

		// add() is asynchronous: this method returns before the write finishes, and success or
		// failure is only logged.
		FirebaseFirestore.getInstance().collection(collectionName).add(data)
				.addOnSuccessListener(documentReference -> Log.i(TAG, "sendLogToFireStore: succes sending log " + method ))
				.addOnFailureListener(e -> Log.i(TAG, "sendLogToFireStore: failure sending log " + method) );
	}

	/**
	 * The match is inclusive at the patch level. With (2, 9, 4), "2.9.4" and "2.10.0" give true,
	 * while "2.9.3" and "1.99.99" give false. Input format rules are the same as in
	 * isVersion32Batch.
	 */
	public static boolean isVersionLaterThan(String agentVersion, int majorVersion, int minorVersion, int patchVersion) {
		if (TextUtils.isEmpty(agentVersion))
			return false;
		String[] splited = agentVersion.split("\\.");
		String major = splited[0]; //2
		String minor = splited[1]; //9
		String patch = splited[2]; //4

		if (Integer.parseInt(major) < majorVersion)
			return false;
		if (Integer.parseInt(major) > majorVersion)
			return true;
		if (Integer.parseInt(minor) < minorVersion)
			return false;
		if (Integer.parseInt(minor) > minorVersion)
			return true;
		if (Integer.parseInt(patch) >= patchVersion)
			return true;

		return false;
	}

	/**
	 * Both verifiers are built and fed the data before either one is checked. A null key from
	 * either getter makes initVerify throw InvalidKeyException, even if the other key would have
	 * matched.
	 */
	public static boolean verify(byte[] data, byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature publicSignature = Signature.getInstance(HASH_ENCRYPTION_ALGORITHM);
		PublicKey key = getKeyFirst();
		publicSignature.initVerify(key);
		publicSignature.update(data);

		Signature publicSignatureSecond = Signature.getInstance(HASH_ENCRYPTION_ALGORITHM);
		PublicKey keySecond = getKeySecond();
		publicSignatureSecond.initVerify(keySecond);
		publicSignatureSecond.update(data);

		// the data is reported as verified when the signature matches either key
		if (publicSignature.verify(signature))
			return true;
		return publicSignatureSecond.verify(signature);
	}

	public static PublicKey getKeyFirst() throws NoSuchAlgorithmException {
		String PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAwKlmiQJHD4b314TDxNS3xXspFHxIqxCD6etnSjWse7rMUk/QwtYRq8q7AYwUUwPw9DH8OPwcdf4LHoXrUQLaUOGYeCEgINVAflytZOPdq0xGygbRexVXpxxs6d/0AN3147HURpmBzYszqfNJhmgwCAqoHHW1y9R9TGN/D4WRA00xAJ3MEalwQwIaCPuBQGrvIOYYbn5yWOvJw/LDm8UQjSH3MgJaxN98/5JA8XWDOS3fmPD1sY4qMcfrVJnDUiIjerdzooprt9FvegmgV1s6m3+/IEIgseRhhsNVGstY0U1R21LcEQiIKGKHrcgGuSbllPfsXXt7q+ediAMoG/plunqd9TiO1yl8Y6+QUXv3jxhBmxbNNp0B3m266UkIoKHyAH8lw6d5r7et9KbyYIQrkJqSxoVFaJRbvDOFWCJM6QncfdWe3aD9HXsA6GO9RissynbWP3lVauIJ/xmWy9+xGIrIUtRMo8bXeSLiSc/FP5qfV0JIQapOJSTawB3FwsRmhCZ1sRk9Syd6f4MiMPwz0ldPr6DG78S0nKU7nqVjGBYvASvFvYV6v+x2rq4lVh+2OjTwzhqkb1k2lafM3uYm0b5WZCjwV9e9/QwWAs94imIM9b/jzF1O7wlU4WfkzMViQOGwpM9d1oGrq1bcTQ0j/Vuq277qQ4D3OauJT4rlfpkCAwEAAQ==";
		KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM);
		// Flag 0 is Base64.DEFAULT. The decoded bytes are an X.509 SubjectPublicKeyInfo structure,
		// which X509EncodedKeySpec expects.
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, 0);
		X509EncodedKeySpec x509EncodedKeySpecCert = new X509EncodedKeySpec(keyBytes);
		try {
			PublicKey key = keyFactory.generatePublic(x509EncodedKeySpecCert);
			return  key;

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		// Reached only when the bytes are not a valid key spec; callers then get null instead of
		// an exception.
		return null;
	}

	public static PublicKey getKeySecond() throws NoSuchAlgorithmException {
		String PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAwKlmiQJHD4b314TDxNS3xXspFHxIqxCD6etnSjWse7rMUk/QwtYRq8q7AYwUUwPw9DH8OPwcdf4LHoXrUQLaUOGYeCEgINVAflytZOPdq0xGygbRexVXpxxs6d/0AN3147HURpmBzYszqfNJhmgwCAqoHHW1y9R9TGN/D4WRA00xAJ3MEalwQwIaCPuBQGrvIOYYbn5yWOvJw/LDm8UQjSH3MgJaxN98/5JA8XWDOS3fmPD1sY4qMcfrVJnDUiIjerdzooprt9FvegmgV1s6m3+/IEIgseRhhsNVGstY0U1R21LcEQiIKGKHrcgGuSbllPfsXXt7q+ediAMoG/plunqd9TiO1yl8Y6+QUXv3jxhBmxbNNp0B3m266UkIoKHyAH8lw6d5r7et9KbyYIQrkJqSxoVFaJRbvDOFWCJM6QncfdWe3aD9HXsA6GO9RissynbWP3lVauIJ/xmWy9+xGIrIUtRMo8bXeSLiSc/FP5qfV0JIQapOJSTawB3FwsRmhCZ1sRk9Syd6f4MiMPwz0ldPr6DG78S0nKU7nqVjGBYvASvFvYV6v+x2rq4lVh+2OjTwzhqkb1k2lafM3uYm0b5WZCjwV9e9/QwWAs94imIM9b/jzF1O7wlU4WfkzMViQOGwpM9d1oGrq1bcTQ0j/Vuq277qQ4D3OauJT4rlfpkCAwEAAQ==";

		// Built the same way as getKeyFirst: Base64 decoding, then an X.509 key spec, then an RSA
		// KeyFactory, with null returned on an invalid spec.
		KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM);
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, 0);
		X509EncodedKeySpec x509EncodedKeySpecCert = new X509EncodedKeySpec(keyBytes);
		try {
			PublicKey key = keyFactory.generatePublic(x509EncodedKeySpecCert);
			return  key;

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}


}
