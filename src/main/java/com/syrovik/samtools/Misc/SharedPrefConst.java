/*
 * Holds the string keys for stored settings: base URL, SAM ID, SAM password and installation UUID.
 */
package com.syrovik.samtools.Misc;

public class SharedPrefConst {

    public static final String KEY_BASE_URL = "KEY_BASE_URL";

    public static final String KEY_SAM_ID = "samid";

    public static final String KEY_SAM_PWD = "sampwd";

    public static final String KEY_INSTALLATION_UUID = "installation_uuid";

}
