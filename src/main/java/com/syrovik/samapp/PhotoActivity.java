/*
 * Dialog-sized screen for changing the photo of a device identified by the "mac" extra. After the
 * first layout, it shows the device's current portrait from MainModel.devicesList. The photo can
 * be taken with the camera (after BaseActivity's permission flow calls permissionAccepted), picked
 * from the gallery or removed. Each change sets isPhotoChanged and calls saveDataAndSendEvent.
 * That method writes the image button's drawable into Device.portrait, saves the device in SamDB
 * and posts OnDeviceDataChanged on the model's bus.
 */
package com.syrovik.samapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.syrovik.samapp.DB.Room.SamDB;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDataChanged;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.SamError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends BaseActivity
{

    /**
     * The request codes tell onActivityResult whether a result came from the camera or the
     * gallery.
     */
    public static final int TAKE_PICTURE_REQ_CODE = 2347;
    public static final int CHOOSE_FROM_GALLERY_REQ_CODE = 2346;
    /**
     * Compared with BaseActivity's PERMISSION_REQUEST in permissionAccepted, so only the camera
     * request launches the capture intent.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 100;

    /**
     * Stays null when the activity is started without extras, and then saveDataAndSendEvent writes
     * nothing.
     */
    String deviceMac = null;
    /**
     * Guards saving: pressing save without any change leaves the stored device untouched.
     */
    boolean isPhotoChanged = false;
    SamDB db = SamDB.getInstance();
    MainModel mainModel = MainModel.getInstance();

    ImageButton takePhotoButton;
    ImageButton removePhotoButton;
    ImageButton choosePhotoButton;
    ImageButton savePhotoButton;
    ImageButton mainImageButton;

    /**
     * Set by createImageFile to the absolute path of the temporary JPEG it creates.
     */
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            deviceMac = (String) bundle.get("mac");
        }

        mainImageButton = findViewById(R.id.activity_photo_main_image_button);
        takePhotoButton = findViewById(R.id.activity_photo_take);
        removePhotoButton = findViewById(R.id.activity_photo_remove);
        choosePhotoButton = findViewById(R.id.activity_photo_choose);
        savePhotoButton = findViewById(R.id.activity_photo_save);

        takePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The camera is not opened here; the capture intent is started from
                // permissionAccepted once the permission is granted.
                checkForPermissions(PERMISSION_REQUEST_CAMERA, new String[]{android.Manifest.permission.CAMERA});
            }
        });

        choosePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                // The picked image comes back to onActivityResult under
                // CHOOSE_FROM_GALLERY_REQ_CODE.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), CHOOSE_FROM_GALLERY_REQ_CODE);
            }
        });

        removePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With the drawable cleared, the save stores a null portrait, so the device ends
                // up with no photo.
                mainImageButton.setImageDrawable(null);
                isPhotoChanged = true;
                saveDataAndSendEvent();
            }
        });

        savePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Changes are already saved as they happen, so this mainly closes the screen; if a
                // change was made, the same drawable is written again.
                saveDataAndSendEvent();
                finish();
            }
        });

        mainImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        // The photo is loaded only after the first layout, and the listener then removes itself so
        // later layout passes do not reload it.
        mainImageButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                loadDevicePhoto();
                mainImageButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Sizes the window to 90% of the screen width and 60% of its height; for example, a
        // 1080×2400 screen gives 972×1440 pixels.
        int width = (int) (dm.widthPixels * 0.9);
        int height = (int) (dm.heightPixels * 0.6);


        getWindow().setLayout(width,height);
    }

    private void saveDataAndSendEvent()
    {
        // All four conditions must hold before anything is written: a MAC was given, the model
        // knows that device, the photo changed, and the image button exists.
        if (deviceMac != null)
        {
            if (mainModel.devicesList.containsKey(deviceMac))
            {
                if (isPhotoChanged)
                {
                    if (mainImageButton != null)
                    {
                        Device device = mainModel.devicesList.get(deviceMac);
                        // The drawable currently shown is stored on the model's device object
                        // itself, so other readers of devicesList see the new portrait at once.
                        device.portrait = mainImageButton.getDrawable();
                        db.saveDevice(device);
                        mainModel.bus.post(new OnDeviceDataChanged(device, SamError.none()));
                    }
                }
            }
        }
    }

    private void loadDevicePhoto()
    {
        Device device = null;

        if (mainModel.devicesList.containsKey(deviceMac))
            device = mainModel.devicesList.get(deviceMac);

        if (device != null)
        {
            if (device.portrait != null)
            {
                mainImageButton.setImageDrawable(mainModel.devicesList.get(deviceMac).portrait);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and the current photo stays unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == TAKE_PICTURE_REQ_CODE)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                // Without an output location, the camera app returns a small bitmap in the "data"
                // extra, and that bitmap becomes the new photo.
                Bitmap bmap = extras.getParcelable("data");
                mainImageButton.setImageDrawable(new BitmapDrawable(getResources(),bmap));
                isPhotoChanged = true;
                saveDataAndSendEvent();
            }
        }

        if (requestCode == CHOOSE_FROM_GALLERY_REQ_CODE)
        {
            try
            {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                // Scales and centre-crops the decoded image to a 384×384 square, so a 4000×3000
                // picture becomes a square crop of its middle.
                bmp = ThumbnailUtils.extractThumbnail(bmp, 384, 384);
                mainImageButton.setImageDrawable(new BitmapDrawable(getResources(), bmp));

                isPhotoChanged = true;
                saveDataAndSendEvent();

                inputStream.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    private File createImageFile() throws IOException
    {
        // The file name is "JPEG_" plus a timestamp. createTempFile adds a unique part and the
        // ".jpg" suffix, and the file goes in the app's own pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void permissionAccepted()
    {
        super.permissionAccepted();

        // PERMISSION_REQUEST comes from BaseActivity and identifies which request was granted; the
        // camera is opened only for PERMISSION_REQUEST_CAMERA.
        if (PERMISSION_REQUEST == PERMISSION_REQUEST_CAMERA)
        {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera result returns under TAKE_PICTURE_REQ_CODE and is handled in
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_PICTURE_REQ_CODE);
        }
    }
}
