/*
 * Shows a full photo and a close-up of one router model, chosen by the model key passed to
 * newInstance. The key is kept in the arguments bundle, so onCreate reads it again after the
 * fragment is recreated. The images are set once the views are inflated. The scan button pops two
 * RegistrationActivity back stack entries: this fragment and the one it was pushed over.
 */
package com.syrovik.samapp.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;

public class RouterPhotoFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";

    ImageView routerPhoto;
    ImageView routerCloseup;
    DynamicButton scanButton;

    private String routerModel;

    /**
     * Android recreates fragments through this constructor, so the model has to arrive through
     * newInstance's arguments rather than a constructor parameter.
     */
    public RouterPhotoFragment() {
        // Required empty public constructor
    }

    public static RouterPhotoFragment newInstance(String routerModel) {
        RouterPhotoFragment fragment = new RouterPhotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, routerModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            routerModel = getArguments().getString(ARG_PARAM1);
        }
        // Counted each time the fragment is created, recreation included.
        SamTracker.getInstance().entered(Screen.RouterPhoto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_router_photo, container, false);

        routerPhoto = view.findViewById(R.id.fragment_router_photo_photo);
        routerCloseup = view.findViewById(R.id.fragment_router_photo_closeup);

        scanButton = view.findViewById(R.id.fragment_router_photo_scan);

        // Two pops remove this photo and the fragment beneath it, such as RoutersMenuFragment,
        // which returns the user to the pager; the cast requires RegistrationActivity as the host.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationActivity) getActivity()).popFragmentFromStack();
                ((RegistrationActivity) getActivity()).popFragmentFromStack();
            }
        });

        // The views must exist first, because the method writes into routerPhoto and
        // routerCloseup.
        setRouterPhotoByModel(routerModel);

        return view;
    }

    /**
     * Keys must match the strings RoutersMenuFragment passes. A null or unknown key leaves the
     * layout's default images, and since the keys differ, at most one branch runs.
     */
    private void setRouterPhotoByModel(String routerModel) {
        if (routerModel == null)
            return;

        if (routerModel.equals("vtech_604")) {
            routerPhoto.setImageDrawable(getResources().getDrawable(R.drawable.vtech_604));
            routerCloseup.setImageDrawable(getResources().getDrawable(R.drawable.vtech_604_closeup));
        }

        if (routerModel.equals("vtech_403")) {
            routerPhoto.setImageDrawable(getResources().getDrawable(R.drawable.vtech_403));
            routerCloseup.setImageDrawable(getResources().getDrawable(R.drawable.vtech_403_closeup));
        }

        if (routerModel.equals("dlink_225")) {
            routerPhoto.setImageDrawable(getResources().getDrawable(R.drawable.dlink_225));
            routerCloseup.setImageDrawable(getResources().getDrawable(R.drawable.dlink_225_closeup));
        }

        if (routerModel.equals("dlink_256")) {
            routerPhoto.setImageDrawable(getResources().getDrawable(R.drawable.dlink_256));
            routerCloseup.setImageDrawable(getResources().getDrawable(R.drawable.dlink_256_closeup));
        }
    }
}
