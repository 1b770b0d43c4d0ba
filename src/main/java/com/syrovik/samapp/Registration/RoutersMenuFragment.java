/*
 * Offers a menu of four router models; tapping one pushes a RouterPhotoFragment for that model
 * onto RegistrationActivity's back stack through addFragmentToStack. The fragment must be hosted
 * by RegistrationActivity, since each click casts the host to it.
 */
package com.syrovik.samapp.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;

public class RoutersMenuFragment extends Fragment {


    /**
     * Android needs this to recreate the fragment; it takes no arguments, so newInstance sets
     * none.
     */
    public RoutersMenuFragment() {
        // Required empty public constructor
    }

    ImageButton vtech604Button;
    ImageButton vtech403Button;
    ImageButton dlink225Button;
    ImageButton dlink256Button;



    public static RoutersMenuFragment newInstance() {
        RoutersMenuFragment fragment = new RoutersMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reported each time the fragment is created, including after recreation, not each time it
        // becomes visible.
        SamTracker.getInstance().entered(Screen.RoutersMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_routers_menu, container, false);

        // Looked up in the view just inflated; an id missing from fragment_routers_menu would make
        // the listener setup below throw.
        vtech604Button = view.findViewById(R.id.fragment_router_menu_vtech604_button);
        vtech403Button = view.findViewById(R.id.fragment_router_menu_vtech403_button);
        dlink225Button = view.findViewById(R.id.fragment_router_menu_dlink_225_button);
        dlink256Button = view.findViewById(R.id.fragment_router_menu_dlink_256_button);

        // Each tap pushes a new RouterPhotoFragment, so two taps stack two photo fragments and
        // each needs its own pop.
        vtech604Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationActivity) (getActivity())).addFragmentToStack(RouterPhotoFragment.newInstance("vtech_604"));
            }
        });

        // The key strings used here must match the ones RouterPhotoFragment.setRouterPhotoByModel
        // compares; an unmatched key shows the layout's default images.
        vtech403Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationActivity) (getActivity())).addFragmentToStack(RouterPhotoFragment.newInstance("vtech_403"));
            }
        });

        dlink225Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationActivity) (getActivity())).addFragmentToStack(RouterPhotoFragment.newInstance("dlink_225"));
            }
        });

        dlink256Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationActivity) (getActivity())).addFragmentToStack(RouterPhotoFragment.newInstance("dlink_256"));
            }
        });


        // The returned view becomes the fragment's root; the button fields point into it until the
        // view is created again.
        return view;
    }





}
