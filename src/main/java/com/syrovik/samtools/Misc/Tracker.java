/*
 * Formats pairing and verification events into one-line text messages and passes each message to
 * send. Tracker is a lazily created singleton whose remoteLog field exposes these calls. Serials,
 * phone numbers, pincodes and IMEIs go through hash before they reach a message, while null IDs
 * and responses are written as placeholder text.
 */
package com.syrovik.samtools.Misc;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tracker {
    public RemoteLog remoteLog;

    private static Tracker instance;

    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }

        return instance;
    }

    public Tracker() {
        remoteLog = new RemoteLog();
    }

    public static class RemoteLog {
        RemoteLog() {}

        public void connectedToSam(String samID, String basicAuth) {
            String sam = (samID == null) ? "null" : samID;
            String auth = (basicAuth == null) ? "null" : basicAuth;

            String message = "App connected to SAM, samID: " + sam + ", info: " + auth;

            send(message);
        }

        /**
         * serial must not be null, because hash calls getBytes on it and throws
         * NullPointerException before the placeholder check. A null response appears as <null>.
         */
        public void serialVerified(boolean verified, String serial, String samID, String response) {
            String hashedSerial = hash(serial);
            // A null hash only arises when SHA-256 is unavailable.
            hashedSerial = (hashedSerial == null) ? "<Hashing error>" : hashedSerial;
            samID = (samID == null) ? "null" : samID;
            response = (response == null) ? "<null>" : response;

            String message = "Serial -- verified: " + String.valueOf(verified) + ", serial(Hashed): " + hashedSerial + ", samID: " + samID + ", info: " + response;

            send(message);
        }

        /**
         * phoneNumber and serial must be non-null for the same reason as in serialVerified. Here
         * every other null becomes "null".
         */
        public void phoneVerified(boolean verified, String phoneNumber, String mobileID, String serial, String samID, String response) {
            String hashedSerial = hash(serial);
            hashedSerial = (hashedSerial == null) ? "<Hashing error>" : hashedSerial;

            String hashedPhone = hash(phoneNumber);
            hashedPhone = (hashedPhone == null) ? "null" : hashedPhone;

            mobileID = (mobileID == null) ? "null" : mobileID;
            samID = (samID == null) ? "null" : samID;
            response = (response == null) ? "null" : response;

            String message = "Phone -- verified: " + String.valueOf(verified) + ", phone(Hashed): " + hashedPhone + ", serial(Hashed): " + hashedSerial + ", samID: " + samID + ", mobileID: " + mobileID + ", info: " + response;

            send(message);
        }

        public void pincodeVerified(boolean verified, String pincode, String samID, String info) {
            samID = (samID == null) ? "null" : samID;
            // Unlike the other methods, the null check comes before hashing, so a null pincode is
            // allowed and shows as "null".
            pincode = (pincode == null) ? "null" : hash(pincode);
            info = (info == null) ? "null" : info;

            String message = "Pincode -- verified: " + String.valueOf(verified) + ", pincode(Hashed): " + pincode + ", samID: " + samID + ", info: " + info;

            send(message);
        }

        /**
         * errorRes is concatenated as given, so a null value prints as null.
         */
        public void updatingPushToken(boolean wasUpdated, String errorRes) {
            String message = "Cloud Push Token Update -- successful: " + String.valueOf(wasUpdated) + ", info: " + errorRes;

            send(message);
        }

        public void updatingMobileID(boolean updated, String errorRes) {
            String message = "Agent Mobile ID Update -- successful: " + String.valueOf(updated) + ", info: " + errorRes;

            send(message);
        }

        public void setDeviceDetails(String model, String serial, String imei, String os, String appVersion) {
            // The hashed values are not used further
            hash(serial);
            hash(imei);
        }

        private void send(String message) {
        }

        /**
         * Returns the SHA-256 digest as uppercase hex. The format width is 32 bytes × 2 = 64,
         * giving %064X, so a digest whose first byte is 0x00 still yields 64 digits with leading
         * zeros. getBytes uses the platform default charset.
         */
        public static String hash (String toHash) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
            md.reset();
            byte[] digest = md.digest(toHash.getBytes());
            return String.format("%0" + digest.length * 2 + "X", new BigInteger(1, digest));
        }
    }
}
