/*
 * Static helpers that build and show AlertDialogs for a forced update, re-registration, the about
 * box, plain messages and the fixes for a missing or weak Wi-Fi password and weak encryption. The
 * Wi-Fi flows share one path: a prompt, then setWifiPassword. That method sends a single password
 * with WPA2 for both bands through MainModel and reports the result in a toast. Analytics events,
 * all sent through track, mark when each Wi-Fi dialog is shown, pressed, canceled and confirmed.
 */
package com.syrovik.samapp.CustomWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;
import com.syrovik.samapp.BuildConfig;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.Misc.PasswordValidator;
import com.syrovik.samapp.Misc.PasswordValidity;
import com.syrovik.samapp.R;
import com.syrovik.samapp.Registration.RegistrationActivity;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;
import com.syrovik.samtools.Objects.WifiData;

import java.util.HashMap;

/**
 * The app's alert dialogs. Each shows itself; none returns anything.
 */
public class Dialogs {

    /**
     * Not cancelable: the only way on is the app's store page, and the activity closes behind it.
     */
    public static void appVersionOldForceUpdate(Activity activity) {
        // The store page is chosen by the build flavor check.
        String storePage = GlobalFunctions.isBezeqBe() ? BuildConfig.GOOGLE_PLAY_PAGE_BE : BuildConfig.GOOGLE_PLAY_PAGE_BCYBER;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_required)
                .setMessage(R.string.app_version_old)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
                    // The activity finishes right after the store page is opened, so the outdated
                    // screen does not stay behind it.
                    activity.finish();
                })
                .show();
    }

    /**
     * Not cancelable: unpairs and returns to registration, the same way MainActivity handles a
     * wrong password.
     */
    public static void restartAppAndRegisterAgain(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.certificate_changed)
                .setMessage(R.string.register_again_message)
                .setCancelable(false)
                .setPositiveButton(R.string.register_again, (dialog, which) -> {
                    // The pairing is reset and the registration screen started while this activity
                    // fades out and finishes; the connection is closed last.
                    MainModel mainModel = MainModel.getInstance();
                    mainModel.samReset();
                    activity.startActivity(new Intent(activity, RegistrationActivity.class));
                    activity.overridePendingTransition(0, R.anim.fade_out);
                    activity.finish();
                    mainModel.disconnect();
                })
                .show();
    }

    /**
     * samId is null before registration and is then left blank.
     */
    public static void aboutDialog(Activity activity, String version, String samId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_message, version, samId == null ? "" : samId))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void noPasswordSetWifiPasswordDialog(Activity activity) {
        // true selects the no-password title, message, button and analytics events; the weak
        // variant passes false.
        setWifiPasswordDialog(activity, true);
    }

    public static void weakPasswordSetWifiPasswordDialog(Activity activity) {
        setWifiPasswordDialog(activity, false);
    }

    /**
     * Offers to switch both bands to WPA2, keeping the current password.
     */
    public static void fixWifiEncryption(Activity activity, String pwd24G) {
        // Tracked as soon as the dialog is built, before the user chooses anything.
        track(AnalyticsEvent.security_watch_weak_encryption_alert);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.protection_weak_encryption)
                .setMessage(R.string.weak_encryption_message)
                .setPositiveButton(R.string.fix_encryption, (dialog, which) -> {
                    track(AnalyticsEvent.security_watch_fix_encryption_pressed);
                    // The current 2.4 GHz password is sent for both bands, so both move to WPA2
                    // with that password.
                    setWifiPassword(activity, pwd24G, AnalyticsEvent.security_watch_fix_encryption_confirmed);
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    public static void devicesTutorial(Activity activity) {
        // This and the message dialogs below all go through showMessage, whose OK button only
        // closes them.
        showMessage(activity, R.string.network_map, activity.getString(R.string.devices_tutorial));
    }

    public static void getSSIDDialog(Context context, String ssid) {
        showMessage(context, R.string.wifi_name, ssid);
    }

    public static void getWifiPasswordDialog(Context context, String password) {
        showMessage(context, R.string.wifi_password, password);
    }

    public static void pppUsernameIsInvalid(Activity activity) {
        showMessage(activity, R.string.error, activity.getString(R.string.ppp_username_invalid));
    }

    public static void fieldsAreEmpty(Activity activity) {
        showMessage(activity, R.string.error, activity.getString(R.string.fields_are_empty));
    }

    public static void portNumberIsOutOfRange(Activity activity) {
        showMessage(activity, R.string.error, activity.getString(R.string.port_out_of_range));
    }

    public static void nameIsTooShort(Activity activity) {
        showMessage(activity, R.string.error, activity.getString(R.string.name_too_short));
    }

    private static void showMessage(Context context, int title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks for a new Wi-Fi password and sets it with WPA2 on both bands. A password that
     * PasswordValidator refuses keeps the dialog open with the reason shown on the field.
     */
    private static void setWifiPasswordDialog(Activity activity, boolean noPassword) {
        track(noPassword ? AnalyticsEvent.security_watch_no_password_alert : AnalyticsEvent.security_watch_weak_password_alert);

        EditText input = new EditText(activity);
        // The visible-password variation shows the typed text in the clear.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        input.setHint(R.string.new_wifi_password);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(noPassword ? R.string.protection_no_password : R.string.protection_weak_password)
                .setMessage(noPassword ? R.string.no_password_message : R.string.weak_password_message)
                .setView(input)
                .setPositiveButton(noPassword ? R.string.set_password : R.string.change_password_security_watch, null)
                .setNegativeButton(R.string.not_now, (d, which) -> track(noPassword ?
                        AnalyticsEvent.security_watch_fix_no_password_canceled : AnalyticsEvent.security_watch_fix_weak_password_canceled))
                .show();

        // Set after show, so that a refused password does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            track(noPassword ? AnalyticsEvent.security_watch_fix_no_password_pressed : AnalyticsEvent.security_watch_fix_weak_password_pressed);
            String password = input.getText().toString();
            // The first argument is passed empty, so only the new password itself is judged.
            PasswordValidity validity = PasswordValidator.INSTANCE.validatePassword("", password);
            if (validity != PasswordValidity.VALID) {
                // Each validity names its message's string resource.
                input.setError(activity.getString(activity.getResources().getIdentifier(validity.getMsg(), "string", activity.getPackageName())));
                return;
            }
            // The dialog closes only for a valid password, and only then is the request sent.
            dialog.dismiss();
            setWifiPassword(activity, password, noPassword ?
                    AnalyticsEvent.security_watch_fix_no_password_confirmed : AnalyticsEvent.security_watch_fix_weak_password_confirmed);
        });
    }

    /**
     * Sends the password with WPA2 for both bands; confirmedEvent is tracked once the router
     * accepted it.
     */
    private static void setWifiPassword(Activity activity, String password, AnalyticsEvent confirmedEvent) {
        // Both bands get the same password and WPA2, whatever they had before.
        WifiData.Encryption encryption = new WifiData.Encryption();
        encryption.pwd24G = password;
        encryption.pwd5G = password;
        encryption.encryptionType24G = WifiEncryptionType.WPA2;
        encryption.encryptionType5G = WifiEncryptionType.WPA2;
        // The callback tracks confirmedEvent only on success and shows a long toast in either
        // case.
        MainModel.getInstance().setWifiPassword(encryption, (success, error) -> {
            if (success) {
                track(confirmedEvent);
            }
            Toast.makeText(activity, success ? R.string.wifi_password_saved : R.string.unable_to_save_wifi_password, Toast.LENGTH_LONG).show();
        });
    }

    private static void track(AnalyticsEvent event) {
        // Every event is sent with status none and an empty property map.
        AnalyticsManager.INSTANCE.trackEvent(event, AnalyticsStatus.none, new HashMap<>());
    }
}
