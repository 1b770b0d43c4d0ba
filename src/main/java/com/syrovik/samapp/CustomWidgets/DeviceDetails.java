/*
 * Builds a device details panel that the user drags vertically between a closed height, read from
 * its layout after the first layout pass, and an open height twice as large. Each touch move adds
 * the drag offset to the current base height. On release, animateToFinalState animates to open or
 * closed by the direction of the last move and updates isOpen. Each resulting size change goes
 * through onSizeChanged, which fades the detail views in three tiers and widens the zone and
 * signal rows as the panel opens. Name editing works by swapping the name field's key listener.
 */
package com.syrovik.samapp.CustomWidgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;

import de.hdodenhof.circleimageview.CircleImageView;

public class DeviceDetails extends LinearLayout {

    public EditText name;
    public TextView ip;
    public DynamicButton editName;
    public TextView download;
    public TextView upload;
    public TextView signal;
    public ImageView signalImage;
    public CircleImageView portrait;
    public TextView zone;
    public Spinner zoneSpinner;
    public LinearLayout zoneLL;
    public LinearLayout signalLL;

    public ImageView icon;

    /**
     * Closed and open heights in pixels; both stay zero until the first layout pass sets them.
     */
    int deviceDetailsHeightOpened;
    int deviceDetailsHeightClosed;
    /**
     * Drag offsets of the last two move events, compared on release to find the drag direction;
     * ACTION_DOWN does not reset them, so they carry over from the previous gesture.
     */
    float deviceDetailsLastTouch;
    float deviceDetailsBeforeLastTouch;
    float deviceDetailsFirstTouchY;
    float deviceDetailsFirstTouchX;
    /**
     * Measured widths of the zone and signal rows at first layout, the base that
     * moveViewsForHeight widens.
     */
    float zoneLLOriginalWidth;
    float signalLLOriginalWidth;
    /**
     * Chooses which base height the drag offsets are added to.
     */
    boolean isOpen = false;
    private Context context;
    /**
     * Original key listener of the name field, kept so editing can be turned back on after it is
     * cleared.
     */
    private KeyListener nameKeyListener;
    private Drawable nameBG;

    public DeviceDetails(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DeviceDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DeviceDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setNameEditingEnabled(boolean enabled) {

        if (enabled) {
            // Restoring the key listener makes the field editable; the keyboard is then forced
            // open and the cursor placed after the last character.
            name.setKeyListener(nameKeyListener);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(name.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            name.requestFocus();
            name.setSelection(name.getText().length());
        }
        else {
            // A null key listener makes the field reject typing; focus moves to the download text
            // so the name field loses it.
            name.setKeyListener(null);
            download.requestFocus();
            if (!isInEditMode()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }    //This is not available in preview mode
        }
    }

    private void init() {
        inflate(getContext(), R.layout.device_details, this);
        name = findViewById(R.id.device_name_tv);
        ip = findViewById(R.id.device_ip_tv);
        editName = findViewById(R.id.edit_name_button);
        download = findViewById(R.id.device_bw_dl_tv);
        upload = findViewById(R.id.device_bw_ul_tv);
        signal = findViewById(R.id.device_sig_percent_tv);
        signalImage = findViewById(R.id.device_signal_img);
        zone = findViewById(R.id.device_details_zone_tv);
        zoneSpinner = findViewById(R.id.device_zone_spinner);
        zoneLL = findViewById(R.id.device_zone_ll);
        signalLL = findViewById(R.id.device_signal_ll);
        portrait = findViewById(R.id.device_portrait);
        icon = findViewById(R.id.device_details_icon);

        // Must be read before setNameEditingEnabled(false) clears it, or editing could not be
        // restored later.
        nameKeyListener = name.getKeyListener();
        nameBG = name.getBackground();

        setNameEditingEnabled(false);

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes this run once, after the first layout, when layout params
                // and measured widths are set.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                postRenderingInit();

                // The panel starts with all detail views hidden, matching the closed state.
                setAlphaForSubviews(0f);
            }
        });

    }

    private void postRenderingInit(){

        // Needs a fixed height in the layout: 200 px closed gives 400 px open.
        deviceDetailsHeightClosed = getLayoutParams().height;
        deviceDetailsHeightOpened = getLayoutParams().height * 2;
        zoneLLOriginalWidth = zoneLL.getMeasuredWidth();
        signalLLOriginalWidth = signalLL.getMeasuredWidth();

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Capture touch event start point.
                        deviceDetailsFirstTouchX = motionEvent.getX();
                        deviceDetailsFirstTouchY = motionEvent.getY();

                        break;

                    case MotionEvent.ACTION_UP:

                        animateToFinalState();

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Determine how much drag was done.
                        float dragY = motionEvent.getY() - deviceDetailsFirstTouchY;

                        deviceDetailsBeforeLastTouch = deviceDetailsLastTouch;
                        deviceDetailsLastTouch = dragY;
                        // The offset is added to the current base height, so dragging up from open
                        // gives a negative offset and shrinks the panel.
                        setHeightOffset((int) dragY);

                        break;
                }

                // Consuming every event keeps the following moves and the release coming to this
                // listener.
                return true;
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Before postRenderingInit both heights are zero and the ratios below would divide by
        // zero, so size changes are ignored until then.
        if(deviceDetailsHeightOpened != 0){
            changeSubviewsAlphaForHeight(h);
            moveViewsForHeight(h);
        }

    }

    private void moveViewsForHeight(float currHeight){

        // Grows linearly from 0 when closed to 90 when open: with 200 and 400, a height of 300
        // gives 45, added to each row's original width.
        float offset = ((currHeight >= deviceDetailsHeightOpened) ? 90f : ((currHeight > deviceDetailsHeightClosed) ? (90f * ((currHeight - deviceDetailsHeightClosed) / ((float)deviceDetailsHeightOpened - (float)deviceDetailsHeightClosed))) : 0));
        ConstraintLayout.LayoutParams signalLP = (ConstraintLayout.LayoutParams)signalLL.getLayoutParams();
        signalLP.width = (int) (signalLLOriginalWidth + offset);

        ConstraintLayout.LayoutParams zoneLP = (ConstraintLayout.LayoutParams)zoneLL.getLayoutParams();
        zoneLP.width = (int) (zoneLLOriginalWidth + offset);
    }

    private void changeSubviewsAlphaForHeight(float currHeight){

        // Same ratio as the width offset: a height of 300 between 200 and 400 gives 0.5, and
        // heights outside that range clamp to 0 or 1.
        float alpha = ((currHeight >= deviceDetailsHeightOpened) ? 1f : (currHeight > deviceDetailsHeightClosed) ? ((currHeight - deviceDetailsHeightClosed) / ((float)deviceDetailsHeightOpened - (float)deviceDetailsHeightClosed)) : 0);

        setAlphaForSubviews(alpha);
    }

    private void setAlphaForSubviews(float alpha){

        download.setAlpha(alpha);
        upload.setAlpha(alpha);

        // Secondary views stay hidden until alpha passes 0.5 and are fully shown at 1; alpha 0.75
        // gives 0.5.
        float secondaryAlpha = (alpha - 0.5f < 0f ? 0f : alpha - 0.5f) * 2f;
        editName.setAlpha(secondaryAlpha);
        signal.setAlpha(secondaryAlpha);
        zoneSpinner.setAlpha(secondaryAlpha > 0.99f ? 0.99f : secondaryAlpha); // kept just below full opacity

        // The IP appears earliest: alpha 0.25 gives 0 and alpha 0.5 already gives 1.
        float lowestAlpha = ((alpha - 0.25f < 0f ) ? 0f: alpha - 0.25f) * 4f;
        ip.setAlpha(lowestAlpha);
    }

    public void setHeightOffset(int offset) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        // The offset is measured from the height the gesture started at, so the same drag works
        // from either state.
        lp.height = offset + (isOpen ? deviceDetailsHeightOpened : deviceDetailsHeightClosed);
        setLayoutParams(lp);
    }

    public void animateToFinalState() {

        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        final int fromHeight = lp.height;
        int toHeight;
        ValueAnimator heightChangeAnimator;
        int duration;

        // An offset that fell on the last move means an upward drag and closes the panel; an equal
        // or rising offset opens it.
        if (deviceDetailsBeforeLastTouch > deviceDetailsLastTouch) {
            // The duration is the pixel distance to the target, divided by three below: going from
            // 300 to 200 gives 100 px and a 33 ms animation.
            duration = (fromHeight > deviceDetailsHeightClosed ? fromHeight - deviceDetailsHeightClosed : deviceDetailsHeightClosed - fromHeight);
            heightChangeAnimator = ValueAnimator.ofInt(lp.height, deviceDetailsHeightClosed);
            toHeight = deviceDetailsHeightClosed;
            // The target height and isOpen are set at once, so a drag started mid-animation uses
            // the new base; the update listener then rewrites lp.height on each frame.
            lp.height = toHeight;
            isOpen = false;
        } else {
            duration = (deviceDetailsHeightOpened > fromHeight ? deviceDetailsHeightOpened - fromHeight : fromHeight - deviceDetailsHeightOpened);
            heightChangeAnimator = ValueAnimator.ofInt(lp.height, deviceDetailsHeightOpened);
            toHeight = deviceDetailsHeightOpened;
            lp.height = toHeight;
            isOpen = true;
        }

        heightChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (int) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        heightChangeAnimator.setDuration(duration / 3); // speed
        heightChangeAnimator.setInterpolator(new DecelerateInterpolator());
        heightChangeAnimator.start();
    }

    public void setSignalData(int strength, NetworkInterface network){

        switch (network){

            // Wired and DECT links show only their icon, with no percentage.
            case Ethernet:
                signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ethernet));
                signal.setText("");
                break;


            case Dect:
                signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_dect));
                signal.setText("");
                break;


            default:

                // Strengths outside 1 to 10 return early and leave the earlier icon and text in
                // place.
                if(strength <= 0 || strength > 10){
                    return;
                }

                signal.setText(String.valueOf(strength * 10) + "%");

                // Each bar image covers two strength steps: 1 and 2 give 1, and 9 and 10 give 5;
                // strength 7 shows 70% with image 4.
                switch((strength+1)/2){
                    case 1:
                        signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.signal_strength_1));
                        break;

                    case 2:
                        signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.signal_strength_2));
                        break;

                    case 3:
                        signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.signal_strength_3));
                        break;

                    case 4:
                        signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.signal_strength_4));
                        break;

                    case 5:
                        signalImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.signal_strength_5));
                        break;
                }
        }


    }

}
