/*
 * Static helpers that restyle a Material BottomNavigationView by reaching into its first child,
 * the menu view, and each item view under it. One helper turns off label shifting by writing a
 * private field through reflection and then updating every item. The others set the icon size in
 * dp, the label text sizes and the label typeface. Each helper expects child 0 to be a
 * BottomNavigationMenuView and each item to contain smallLabel and largeLabel text views.
 */
package com.syrovik.samapp.CustomWidgets;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syrovik.samapp.R;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper
{

    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Looks the field up by name on the runtime class. If it is absent,
            // NoSuchFieldException is logged, and because the loop is inside the try, no item is
            // touched either.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off once the value is written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    public static void changeItemIconSize(BottomNavigationView bottomNavigationView, int size)
    {
        // Converts dp to pixels for the view's own display, e.g. 24 dp at density 3 gives 72 px.
        bottomNavigationView.setItemIconSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, bottomNavigationView.getContext().getResources().getDisplayMetrics()));
    }

    public static void changeItemTextSize(BottomNavigationView bottomNavigationView, int size)
    {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            TextView smallItemTextView = menuView.getChildAt(i).findViewById(R.id.smallLabel);
            TextView largeItemTextView = menuView.getChildAt(i).findViewById(R.id.largeLabel);
            // TextView.setTextSize(float) takes sp, and the large label is kept 2 sp bigger, so
            // size 12 gives 12 and 14.
            smallItemTextView.setTextSize(size);
            largeItemTextView.setTextSize(size + 2);
        }
    }

    public static void changeFontFamily(BottomNavigationView bottomNavigationView)
    {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            TextView smallItemTextView = menuView.getChildAt(i).findViewById(R.id.smallLabel);
            TextView largeItemTextView = menuView.getChildAt(i).findViewById(R.id.largeLabel);
            // Both labels get the same light sans-serif face, so switching between them doesn't
            // change the font.
            largeItemTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            smallItemTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }
}
