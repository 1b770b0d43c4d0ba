/*
 * Holds the state of a link to an endpoint device: a verification code, the device UUID, whether
 * the two are coupled, and two status flags for parental control and anti-virus. A new instance
 * starts with an empty code and UUID and is not coupled.
 */
package com.syrovik.samtools.Objects;

public class ConnectionToEndPointData {

    private String verificationCode;
    private boolean parentalControlStatus;
    private boolean antiVirusStatus;
    private boolean isCoupled;
    private String deviceUUID;

    /**
     * Both status flags are not set here, so they start as the Java default false, the same as
     * isCoupled.
     */
    public ConnectionToEndPointData(){
        verificationCode = "";
        isCoupled = false;
        deviceUUID = "";
    }
    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public boolean isCoupled() {
        return isCoupled;
    }

    public void setCoupled(boolean coupled) {
        isCoupled = coupled;
    }


    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }


    public boolean getParentalControlStatus() {
        return parentalControlStatus;
    }

    public void setParentalControlStatus(boolean parentalControlStatus) {
        this.parentalControlStatus = parentalControlStatus;
    }

    public boolean getAntiVirusStatus() {
        return antiVirusStatus;
    }

    public void setAntiVirusStatus(boolean antiVirusStatus) {
        this.antiVirusStatus = antiVirusStatus;
    }
}
