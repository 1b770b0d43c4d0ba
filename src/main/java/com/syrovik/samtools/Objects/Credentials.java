/*
 * Holds a user's login ID, password and certificate, plus an optional mobile ID that starts as
 * null.
 */
package com.syrovik.samtools.Objects;

import java.security.cert.Certificate;

public class Credentials {
    public String samID;
    public String samPwd;
    public Certificate cert;
    public String mobileID = null;

    public Credentials(String samID, String samPwd, Certificate cert) {
        this.samID = samID;
        this.samPwd = samPwd;
        this.cert = cert;
    }

    /**
     * Joins the ID and password with a colon, for example "abc" and "xyz" give "abc:xyz", without
     * any encoding.
     */
    public String getAuthorizationHeader(){
        return samID+":"+samPwd;
    }

    public String getSamID() {return samID;}
}
