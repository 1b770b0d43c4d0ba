/*
 * Shows the first registration page: an image slider, a terms-of-use checkbox, and links that open
 * the terms and a service sign-up page. The welcome button stays dimmed until the checkbox is
 * ticked. Clicking it moves the registration pager, found in the host activity, to page 1 only
 * after the terms are accepted; otherwise it shows a toast. Screen entry and the sign-up click are
 * reported to SamTracker.
 */
package com.syrovik.samapp.Registration;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.syrovik.samapp.CustomViewPager;
import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samapp.WebviewActivity;

import java.util.HashMap;

/*
 * A simple {@link Fragment} subclass.
 * Use the {@link WelcomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 **/
public class WelcomeFragment extends Fragment {
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  DynamicButton welcomeButton;
  Button registerForService;
  Button readTermsOfUse;
  FrameLayout aboutButton;

  SliderLayout sliderLayout;
  TextView appNameTextView;

  RegistrationHelper registrationHelper;
  CheckBox termsOfUseCheckbox;
  CustomViewPager mPager;
  /**
   * Changed only by the checkbox listener; the welcome button reads it to decide whether to
   * advance.
   */
  boolean acceptedTermsOfUse = false;
  private String mParam1;
  private String mParam2;

  public WelcomeFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment WelcomeFragment.
   */
  public static WelcomeFragment newInstance(String param1, String param2) {
    WelcomeFragment fragment = new WelcomeFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Records entry to the Welcome screen once per fragment creation, not on each view re-creation.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }

    SamTracker.getInstance().entered(Screen.Welcome);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_welcome, container, false);

    // The pager belongs to the host activity, so it is looked up there rather than in this
    // fragment's view.
    mPager = getActivity().findViewById(R.id.registration_pager);

    registrationHelper = RegistrationHelper.getInstance();
    termsOfUseCheckbox = view.findViewById(R.id.fragment_welcome_terms_of_use_chkbx);
    welcomeButton = view.findViewById(R.id.welcome_button);
    registerForService = view.findViewById(R.id.fragment_welcome_register);
    readTermsOfUse = view.findViewById(R.id.fragment_welcome_read_terms_of_use);
    sliderLayout = view.findViewById(R.id.image_slider);
    appNameTextView = view.findViewById(R.id.textView2);
    aboutButton = view.findViewById(R.id.fragment_welcome_about_button);
    // The about button starts hidden. Its click listener below only runs if something makes it
    // visible again.
    aboutButton.setVisibility(View.GONE);

    appNameTextView.setText(GlobalFunctions.getApplicationName(getActivity()));

    setImageSlider();

    readTermsOfUse.setOnClickListener(view1 -> {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.provider.example/media/PDF/TERMS/terms.pdf"));
      startActivity(browserIntent);
    });

    // Opens the sign-up page inside the app's WebviewActivity, passed as the "url" extra, rather
    // than in an external browser.
    registerForService.setOnClickListener(view1 -> {
      Intent serviceSwitch = new Intent(getActivity(), WebviewActivity.class);
      serviceSwitch.putExtra("url", "https://www.provider.example/internetandphone/appsandservices/service/");
      startActivity(serviceSwitch);

      SamTracker.getInstance().clicked(com.syrovik.samapp.SamTracker.Enums.Button.RegisterForService);
    });

    welcomeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (acceptedTermsOfUse) {
          // Jumps to the absolute page index 1, the page after this one.
          mPager.setCurrentItem(1, true);
        } else {
          Toast.makeText(getActivity(), R.string.please_accept_terms_of_use, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // The 0.4 alpha only signals that the button is inactive. It stays clickable, and the click
    // handler enforces the terms rule.
    welcomeButton.setAlpha(0.4f);
    termsOfUseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        acceptedTermsOfUse = isChecked;
        welcomeButton.setAlpha(isChecked ? 1.0f : 0.4f);
      }
    });

    aboutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Reads the app's version name and the stored "samid" value for the about dialog. A
          // lookup failure only prints the stack trace, and no dialog appears.
          PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
          String version = pInfo.versionName;
          String samID = com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey("samid", getActivity());
          Dialogs.aboutDialog(getActivity(), version, samID);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    });

    return view;
  }

  /**
   * Builds one slide per map entry. If the GlobalFunctions check returns true, slides carry images
   * only; otherwise each slide also gets title and text strings. Any exception is printed, and the
   * slider keeps only the slides added before it occurred.
   */
  private void setImageSlider() {
    try {
      sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);

      // A HashMap iterates in bucket order, not insertion order. With the default 16 buckets, keys
      // "1", "2" and "3" (hash codes 49, 50, 51) fall in buckets 1, 2 and 3, so slides appear as
      // 1, 2, 3 even though "3" is put before "2".
      final HashMap<String, IntroImageData> file_maps = new HashMap<>();

      if (GlobalFunctions.isBezeqBe()) {

        file_maps.put("1", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_1, null), null, null));
        file_maps.put("3", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_3, null), null, null));
        file_maps.put("2", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_2, null), null, null));

      } else {
        file_maps.put("1", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_1, null),
            getResources().getString(R.string.intro_image_1_title), getResources().getString(R.string.intro_image_1_text)));
        file_maps.put("3", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_3, null),
            getResources().getString(R.string.intro_image_3_title), getResources().getString(R.string.intro_image_3_text)));
        file_maps.put("2", new IntroImageData(getResources().getDrawable(R.drawable.bezeq_intro_screen_2, null),
            getResources().getString(R.string.intro_image_2_title), getResources().getString(R.string.intro_image_2_text)));
      }

      final LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

      for (final String fileName : file_maps.keySet()) {
        // Each slide captures its own final key and builds a fresh view from its data every time
        // getView is called.
        BaseSliderView sliderView = new BaseSliderView(getActivity()) {
          @Override
          public View getView() {

            IntroImageData data = file_maps.get(fileName);

            // Inflated with no parent, so the root layout's own layout parameters are not applied.
            final FrameLayout v = (FrameLayout) inflater.inflate(R.layout.intro_view_single, null);
            ImageView target = v.findViewById(R.id.intro_view_single_image);
            target.setImageDrawable(data.drawable);

            TextView title = v.findViewById(R.id.intro_view_single_title);
            title.setText(data.title);

            TextView text = v.findViewById(R.id.intro_view_single_text);
            // In the image-only branch title and text are null, and TextView shows null as empty
            // text.
            text.setText(data.text);

            return v;
          }
        };

        sliderLayout.addSlider(sliderView);
      }
    } catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * Holds one slide's image, title and text. Title and text may be null.
   */
  private class IntroImageData {
    public Drawable drawable;
    public String title;
    public String text;

    IntroImageData(Drawable drawable, String title, String text) {
      this.drawable = drawable;
      this.title = title;
      this.text = text;
    }
  }
}
