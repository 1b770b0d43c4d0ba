/*
 * Inflates a simpler dashboard layout and, while its view exists, runs a Handler loop. Every 2
 * seconds the loop draws a random number from 0 to 100 and posts itself again. onCreateView starts
 * the loop, and onDestroyView cancels the pending post.
 */
package com.syrovik.samapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.CustomLineChart;
import com.syrovik.samapp.CustomWidgets.CustomPieChart;
import com.syrovik.samapp.CustomWidgets.WaterProgressBar;

import java.util.Random;

public class DashboardFragment_old extends Fragment {
    CustomLineChart customLineChart;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the loop runs there.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            Random r = new Random();
            int random = r.nextInt(101);
            // Posting itself again keeps the loop going until removeCallbacks cancels the pending
            // post.
            timerHandler.postDelayed(this, 2000);
        }
    };
    CustomPieChart customPieChart;



    WaterProgressBar waterProgressBar;
    public DashboardFragment_old() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static DashboardFragment_old newInstance(String param1, String param2) {
        DashboardFragment_old fragment = new DashboardFragment_old();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM1", param1);
        args.putString("ARG_PARAM2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dashboard_old, container, false);

        // Clearing first leaves only one pending post, even if a view is created again before the
        // old one is destroyed.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 2000);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop runs only while there is a view; onCreateView starts it again.
        timerHandler.removeCallbacks(timerRunnable);
    }



}
