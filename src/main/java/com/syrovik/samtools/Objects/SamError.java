package com.syrovik.samtools.Objects;

/**
 * Error returned by the API.
 */
public class SamError {
	/**
	 * Codes are compared as plain ints. 0 is success and -1 is unknown; the other values fall in
	 * the 10, 1001–1006 and 2001–2011 ranges.
	 */
	public static final int PARSING_ERROR = 10;
	public static final int NO_INTERNET_CONNECTION = 1001;
	public static final int SERIAL_DOES_NOT_MATCH_SAM_ID = 1002;
	public static final int SERVER_IS_UNAVAILABLE = 1003;
	public static final int SERIAL_PHONE_SAM_ID_DOES_NOT_MATCH = 1004;
	public static final int CUSTOMER_NOT_FOUND = 1005;
    public static final int VERSION_INCOMPATIBILITY =1006;
	public static final int LOGGED_OUT = 2001;
	public static final int NO_CONNECTION = 2002;
	public static final int WRONG_PINCODE = 2003;
	public static final int WRONG_CERTIFICATE = 2004;
	public static final int TOKEN_UPDATE_FAILED = 2005;
	public static final int NO_LAN_CONNECTION = 2011;
	public static final int SUCCESS = 0;
	public static final int UNKNOWN = -1;

	/**
	 * These defaults match SUCCESS. Because equals also compares the description, a no-arg
	 * instance does not equal none(): the two texts differ in letter case.
	 */
	public int code = 0;
	public String description = "Operation Succeeded";

	public SamError(){}
	public SamError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Two errors are equal only when both code and description match. A null argument fails the
	 * instanceof check and gives false.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof SamError))
			return false;
		if (obj == this)
			return true;

		SamError samError = (SamError) obj;
		return (this.code == samError.code && this.description.equals(samError.description));
	}

	/**
	 * Each factory returns a new instance, so compare results with equals or by code, never with
	 * ==.
	 */
	public static SamError none() {
		return new SamError(0, "Operation succeeded");
	}
    public static SamError unknown() {
        return new SamError(UNKNOWN, "Unknown error");
    }
	public static SamError noInternetConnection() {
		return new SamError(NO_INTERNET_CONNECTION, "No internet connection");
	}
	/** Happens when the serial doesn't match the SamID */
	public static SamError serialAndSamIDDoesNotMatch() {
		return new SamError(SERIAL_DOES_NOT_MATCH_SAM_ID, "The serial and the sam id does not match");
	}
	public static SamError costumerNotFound() {
		return new SamError(CUSTOMER_NOT_FOUND, "No customer found with this sam id");
	}
	public static SamError serverIsUnavailable() {
		return new SamError(SERVER_IS_UNAVAILABLE, "The server is unavailable");
	}
    /** Happens when SamID, serial and phone number don't match any customer. */
	public static SamError serialAndPhoneAndSamIDDoesNotMatch() {
		return new SamError(SERIAL_PHONE_SAM_ID_DOES_NOT_MATCH, "(sam_id, serial_number, phone_number) - Combination does not match any customer");
	}
	public static SamError loggedOut() {
		return new SamError(LOGGED_OUT,
				"Logged out - make a login request before any other request");
	}
    /** Happens when connection was closed. */
	public static SamError noConnection() {
		return new SamError(NO_CONNECTION,
				"Conection closed, connect before making requests");
	}
    public static SamError wrongPincode() {
		return new SamError(WRONG_PINCODE, "Wrong pincode");
	}
    public static SamError wrongCertificate() {
		return new SamError(WRONG_CERTIFICATE, "Wrong Certificate");
	}
    /** Happens when message cannot be parsed */
    public static SamError parsingError() {
		return new SamError(PARSING_ERROR, "Failed to parse message");
	}
	/** Happens when token update operation failed */
    public static SamError updateTokenFailed() {
		return new SamError(TOKEN_UPDATE_FAILED, "Failed to update token, create first");
	}
    /**Happen when caller sends an operation that is incompatible with the current agent version*/
    public static SamError versionIncompatibilty() {
        return new SamError(VERSION_INCOMPATIBILITY, "Operation is incompatible with your current agent version");
    }
	/**Happen when caller sends an operation that requires client to be connected to LAN*/
	public static SamError NoLanConnection() {
		return new SamError(NO_LAN_CONNECTION, "Operation has to be in LAN, connect to LAN before making this request");
	}

}
