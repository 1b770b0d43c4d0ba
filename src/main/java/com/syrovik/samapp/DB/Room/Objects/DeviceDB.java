/*
 * Room row for one device, keyed by MAC address. setDevice flattens a Device into storable
 * columns: enums become ints and the portrait Drawable becomes PNG bytes. getDevice reverses each
 * conversion into a new Device.
 */
package com.syrovik.samapp.DB.Room.Objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.syrovik.samapp.Misc.AppHolder;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;

import java.io.ByteArrayOutputStream;

@Entity(tableName = "devices")
public class DeviceDB {

    public String hostname = "";
    public String displayName = "";
    public String ip = "";
    @NonNull
    @PrimaryKey
    public String mac = "";
    public String zone = "";
    /**
     * Holds NetworkInterface's raw value, not its ordinal; NetworkInterface.valueOf maps it back
     * in getDevice.
     */
    public int deviceInterface = -1;
    public String manufacturer = "";
    public int signalStrength = 0;
    /**
     * Stored as an ordinal, so reordering or inserting DeviceType constants changes the meaning of
     * rows already saved.
     */
    public int type = DeviceType.Mobile.ordinal();
    public boolean isParentalControlEnabled = false;
    public byte[] portraitAsBytes = null;

    public DeviceDB() {

    }


    public void setDevice(Device dev){
        this.hostname = dev.hostname;
        this.displayName = dev.displayName;
        this.ip = dev.ip;
        this.mac = dev.mac;
        this.zone = dev.zone;
        this.deviceInterface = dev.networkInterface.getRawValue();
        this.manufacturer = dev.manufacturer;
        this.signalStrength = dev.signalStrength;
        this.type = dev.type.ordinal();
        this.isParentalControlEnabled = dev.isParentalControlEnabled;
        // A null portrait is stored as a null BLOB.
        this.portraitAsBytes = convertDrawableToBytes(dev.portrait);
    }

    public Device getDevice(){
        Device res = new Device();

        res.hostname =  this.hostname;
        res.displayName = this.displayName;
        res.ip = this.ip;
        res.mac = this.mac;
        res.zone = this.zone;
        res.networkInterface = NetworkInterface.valueOf(this.deviceInterface);
        res.manufacturer = this.manufacturer;
        res.signalStrength = this.signalStrength;
        // An ordinal outside DeviceType's range, for example after constants are removed, throws
        // ArrayIndexOutOfBoundsException here.
        res.type = DeviceType.values()[this.type];
        res.isParentalControlEnabled = this.isParentalControlEnabled;
        res.portrait = convertBytesToDrawable(this.portraitAsBytes);

        return res;
    }

    /**
     * Serializes the portrait for the BLOB column, returning null for a null drawable.
     */
    private byte[] convertDrawableToBytes(Drawable drawable) {
        if(drawable == null) return null;
        // Only BitmapDrawable is handled; any other Drawable subclass makes this cast throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and the bytes decode back to
        // the same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * Rebuilds the portrait from the BLOB using the app's resources for density.
     */
    private Drawable convertBytesToDrawable(byte[] byteArray) {
        try{
            // For a device stored without a portrait, byteArray is null, so reading its length
            // throws; the catch then prints the trace and yields a null portrait.
            return new BitmapDrawable(AppHolder.getApp().getResources(), BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
