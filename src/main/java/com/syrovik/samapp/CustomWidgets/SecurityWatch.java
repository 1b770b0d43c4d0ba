/*
 * Shows a security rating as a circular progress bar, a message and a fix button inflated from a
 * layout. init looks up the three views and then calls animateToState with Unknown, so a new
 * widget shows the empty state and records an Unknown analytics event. animateToState sets the
 * progress, message, colour and button for the given state and tracks one analytics event per
 * call. It does not compare with the current state, so repeating a state repeats the event.
 */
package com.syrovik.samapp.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;
import com.syrovik.samapp.R;

import java.util.HashMap;

public class SecurityWatch extends FrameLayout {

    public SecurityWatch(Context context) {
        super(context);
        init();
    }

    public SecurityWatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecurityWatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    CircleProgressBar progressBar;
    TextView text;
    Button fixButton;

    /**
     * Holds the last state applied, which getState returns.
     */
    private State state = State.Unknown;

    public enum State {
        Unknown,
        NoPassword,
        WeakEncryption,
        WeakPassword,
        Secured
    }

    private void init(){
        inflate(getContext(), R.layout.security_watch, this);
        progressBar = this.findViewById(R.id.security_watch_progress_bar);
        text = this.findViewById(R.id.security_watch_tv);
        fixButton = this.findViewById(R.id.security_watch_button);
        // The button starts non-clickable, even though it is shown for the states that offer a
        // fix.
        fixButton.setClickable(false);
        animateToState(state);
    }

    public State getState(){
        return state;
    }

    public void animateToState(State state){

        // Progress rises with protection: 0.10 for no password, 0.58 for weak encryption, 0.75 for
        // a weak password, 1 when secured and 0 when unknown; red marks no password or unknown,
        // yellow the weak states, green secured.
        switch (state){
            case NoPassword:
                AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.security_watch_showed_no_password, AnalyticsStatus.none, new HashMap<>());
                progressBar.setProgress(0.10f, true);
                text.setText(getResources().getString(R.string.protection_no_password));
                text.setTextColor(progressBar.filledBarColorRed);
                fixButton.setVisibility(VISIBLE);
                fixButton.setText(R.string.set_password);
                break;
            case WeakEncryption:
                AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.security_watch_showed_weak_encryption, AnalyticsStatus.none, new HashMap<>());
                progressBar.setProgress(0.58f, true);
                text.setText(getResources().getString(R.string.protection_weak_encryption));
                text.setTextColor(progressBar.filledBarColorYellow);
                fixButton.setVisibility(VISIBLE);
                fixButton.setText(R.string.fix_encryption);
                break;
            case WeakPassword:
                AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.security_watch_showed_weak_password, AnalyticsStatus.none, new HashMap<>());
                progressBar.setProgress(0.75f, true);
                text.setText(getResources().getString(R.string.protection_weak_password));
                text.setTextColor(progressBar.filledBarColorYellow);
                fixButton.setVisibility(VISIBLE);
                fixButton.setText(R.string.change_password_security_watch);
                break;
            case Secured:
                AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.security_watch_showed_secured, AnalyticsStatus.none, new HashMap<>());
                progressBar.setProgress(1f, true);
                text.setText(getResources().getString(R.string.protection_secured));
                text.setTextColor(progressBar.filledBarColorGreen);
                // No fix is offered once secured, and GONE removes the button from the layout
                // rather than only hiding it.
                fixButton.setVisibility(GONE);
                break;
            case Unknown:
                AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.security_watch_showed_unknown, AnalyticsStatus.none, new HashMap<>());
                progressBar.setProgress(0f, true);
                // Unknown clears the message and removes the button, leaving an empty ring.
                text.setText("");
                text.setTextColor(progressBar.filledBarColorRed);
                fixButton.setVisibility(GONE);
                break;

        }

        // Stored after the views are updated, so getState returns the previous state while the
        // switch runs.
        this.state = state;
    }
}
