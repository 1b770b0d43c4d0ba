/*
 * Holds the registration state shared across the flow's fragments and turns it into MainModel
 * calls; it is a single process-wide instance that also listens for Sam events. connect opens the
 * socket and arms a 10-second failure timer. When the socket opens, the helper fetches the sam ID
 * and the router model. It then either warns that the model matches the stored one, or sends the
 * registration SMS and reports the Wi‑Fi check result. Later steps (serial check, mobile
 * registration, pincode validation) run only once the fields they need are set, and they report
 * back through fragment fields that are non-null.
 */
package com.syrovik.samapp.Registration;

import android.os.Handler;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.syrovik.samapp.MainModel;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Sam;
import com.syrovik.samtools.SamCloud.SamCloud;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistrationHelper implements Sam.Listeners.Events {
    private static final String TAG = RegistrationHelper.class.getSimpleName();

    private static RegistrationHelper instance;

    /**
     * True from connect until the first connection event of any state; the timer set in connect
     * reads it.
     */
    Boolean isWaitingForConnectionResponse = false;

    String optimusModelID = "963138gw";

    /**
     * Filled in asynchronously when the socket opens; registerMobile and verifySerialForSamID do
     * nothing until then.
     */
    String samID        = null;
    /**
     * Starts as an empty string rather than null, so the null checks on phone pass even before a
     * number is assigned.
     */
    String phone        = "";
    String serial       = null;
    String pincode      = null;
    private String mobileID     = null;
    /**
     * Suffix delivered with the registration SMS result.
     */
    String phonePostfix = null;

    CheckWifiFragment checkWifiFragment = null;
    SerialFragment serialFragment       = null;
    PhoneFragment phoneFragment         = null;
    DigitsFragment digitsFragment       = null;

    RegistrationActivity registrationActivity = null;
    MainModel mainModel = null;

    /**
     * Created on the first call and kept afterwards; there is no locking around the null check.
     */
    public static RegistrationHelper getInstance() {
        if (instance == null) {
            instance = new RegistrationHelper();
        }

        return instance;
    }


    private RegistrationHelper() {
        mainModel = MainModel.getInstance();
        // Registering in the constructor keeps the single instance subscribed to Sam events for as
        // long as Sam holds the listener.
        Sam.getInstance().addListener(this);
    }

    void connect() {
        isWaitingForConnectionResponse = true;
        // A Handler built without a Looper uses the calling thread's, so connect must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // After 10000 ms (10 s), checkWifiFragment is told the wifi check failed, unless the socket
        // answered by then or the fragment is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isWaitingForConnectionResponse && checkWifiFragment != null) checkWifiFragment.onWifiChecked(false);
            }
        }, 10000);


        mainModel.connect();

    }

    void disconnect() {
        mainModel.disconnect();
    }

    void registerMobile(SamCloud.Listeners.RegisterMobile callback) {
        // If any of the three values is missing, the call is skipped and the callback is never
        // invoked.
        if (samID != null && phone != null && serial != null) {
            mainModel.registerMobile(samID, phone, serial, callback);
        }
    }

    public void sendSMSForRegistration(SamWebSocket.Listeners.OnRegistrationSMSSent callback) {
        mainModel.sendSMSForRegistration(callback);
    }

    void validate() {
        // While phone or pincode is null, nothing is sent and no fragment is notified.
        if (phone != null && pincode != null){
            mainModel.register(phone, pincode, (success, error) -> {
                // Without a registered activity the result is dropped, success included.
                if (registrationActivity != null) {
                    if (success) {
                        // Reads back the ID stored under "mobile_id" and hands it to
                        // endRegistrationFlow, which leaves registration.
                        mobileID = com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey("mobile_id", registrationActivity);
                        registrationActivity.endRegistrationFlow(mobileID);

                        Map<String, Object> values = new HashMap<String, Object>()
                        {
                            {
                                put("success", true);
                            }
                        };

                        AppsFlyerLib.getInstance().trackEvent(digitsFragment.getContext(), "Pairing", values);

                    } else {
                        if (digitsFragment != null) {
                            // 0 is passed as the failure argument whatever error came back.
                            digitsFragment.onRegistrationFailed(0);
                        }
                    }
                }

            });
        }

    }

    void verifySerialForSamID() {
        if (samID != null && serial != null) {
            // Needs samID from the socket-open path; the result goes to serialFragment when it is
            // set.
            mainModel.verifySerialForSamID(samID, serial, (valid, error) -> {
                if (serialFragment != null) {
                    serialFragment.onVerifySerialForSamIDArrived(valid, error);
                }
            });
        }
    }

    // Sam receive functions:

    @Override
    public void connection(SamWebSocket.SamState state, SamError error) {
        // Every state clears the flag, even Close, so the timer in connect stays silent once the
        // socket has answered.
        isWaitingForConnectionResponse = false;
        Log.i(TAG, "connection: sam state is " + state.name());
        switch (state) {
            case Open:
                // The sam ID and the router model are requested side by side, and nothing orders
                // their replies.
                mainModel.getSamID((id, err) -> samID = id);
                mainModel.getRouterModel((routerModel, err) -> {
                    // this.optimusModelID is the stored model to compare against. A match while
                    // page 1 is showing tells the user they have the wrong app. A match on any
                    // other page does nothing.
                    if (routerModel != null && routerModel.equals(this.optimusModelID)) {
                        if (checkWifiFragment != null) {
                            RegistrationActivity activity = (RegistrationActivity) (checkWifiFragment.getActivity());
                            if (activity != null && activity.mPager.getCurrentItem() == 1) {
                                checkWifiFragment.onWrongAppDownloadBe();
                                return;
                            }
                        }
                    } else {
                        // Any other model, or none, lets registration go on: the SMS is requested
                        // and its success becomes the Wi‑Fi check result.
                        sendSMSForRegistration((success, sPostFix, error1) -> {
                            Log.i(TAG, "beginRegistration: postFix: " + sPostFix);
                            phonePostfix = sPostFix;

                            if (checkWifiFragment != null) {
                                checkWifiFragment.onWifiChecked(success);
                            }
                        });
                    }
                });
                break;

            case Close:
                if (checkWifiFragment != null) {
                    RegistrationActivity activity = (RegistrationActivity) (checkWifiFragment.getActivity());
                    // A close counts as a failed Wi‑Fi check only while page 1 is showing; on
                    // other pages it is ignored.
                    if (activity != null && activity.mPager.getCurrentItem() == 1) {
                        checkWifiFragment.onWifiChecked(false);
                    }
                }
                break;
        }
    }

    /**
     * Registration acts only on connection events; the remaining Sam events are ignored.
     */
    @Override
    public void onDeviceConnected(Device device, SamError error) {

    }

    @Override
    public void onDeviceChanged(Device device, SamError error) {

    }

    @Override
    public void onDeviceDisconnected(String mac, SamError error) {

    }

    @Override
    public void onRouterInternetConnectionChange(Boolean active, SamError error) {

    }

    @Override
    public void onWrongCert() {

    }

    @Override
    public void onBandwidthDataArrived(ArrayList<BandwidthEntry> bandwidthData, SamError error) {

    }
}
