/*
 * Queries the router for a list of devices by MAC address and turns each returned JSON entry into
 * a Device for a listener. send binds the request to its SocketManager and writes a query_device
 * call whose params array is the plain list of MAC strings. respondToMessage parses the reply,
 * hands the device list and the inherited error field to the listener, and then releases the
 * request. An error reply yields an empty list, and any exception while parsing yields null.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDevices extends BaseRequest {

	public interface Listener {
		void onQueryDevices(ArrayList<Device> devices, SamError error);
	}

	private Listener listener;
	/**
	 * The MAC addresses to query; they are sent in list order as plain strings.
	 */
	private ArrayList<String> macs;

	public QueryDevices(int requestID, SocketManager owner, ArrayList<String> macs, Listener listener) {
		super(requestID, owner);
		this.macs = macs;
		this.listener = listener;
	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			owner.send(build(this.macs, this.id));
		}
	}
	@Override
	public void respondToMessage(String response) {
		ArrayList<Device> devices = parse(response);
		listener.onQueryDevices(devices, error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(ArrayList<String> macs, int id) {
		JSONObject result = new JSONObject();

		try {

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "query_device");
			result.put("id", id);

			// build params

			JSONArray params = new JSONArray();
			// macs must be non-null, because a NullPointerException is not the JSONException
			// caught below and would escape build. An empty list sends an empty params array.
			for (String mac : macs) {
				params.put(mac);
			}

			result.put("params", params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private ArrayList<Device> parse(String response) {

		ArrayList<Device> result = null;

		// parse

		try {
			// The list is created inside the try so that the catch can reset it to null. An error
			// reply, or a reply missing result, still returns this empty list.
			result = new ArrayList<Device>();
			JSONObject root = new JSONObject(response);

			if (!root.isNull("result")) {

				// set relevant fields

				JSONArray resultArray = root.getJSONArray("result");
				// mac, zone, device_id, pc, hname, dname, policy_state, is_tracked and device_type
				// are read with getString or getInt, so they are required. If any single device
				// lacks one of them, parsing jumps to the catch and every device is discarded.
				for (int i = 0; i < resultArray.length(); i++) {
					Device newDevice = new Device();
					JSONObject jsonDevice = resultArray.getJSONObject(i);
					newDevice.mac = jsonDevice.getString("mac");
					newDevice.zone = jsonDevice.getString("zone");
					newDevice.cloudID = jsonDevice.getString("device_id");
					// A device's id is its MAC address.
					newDevice.id = newDevice.mac;

					// The match is exact and case-sensitive. isIoT is never set to false here, so
					// devices in other zones keep Device's default value.
					if (newDevice.zone.equals("IoT")) newDevice.isIoT = true;
					// conn_type is optional. When it is absent, or NetworkInterface.valueOf
					// returns null for its code, the interface is set to Unknown.
					if (!jsonDevice.has("conn_type") || NetworkInterface.valueOf(jsonDevice.getInt("conn_type")) == null) {
						newDevice.networkInterface = NetworkInterface.Unknown;
					} else {
						newDevice.networkInterface = NetworkInterface.valueOf(jsonDevice.getInt("conn_type"));
					}
					// Only the string "1" enables parental control; any other value, including
					// "true", gives false.
					newDevice.isParentalControlEnabled = jsonDevice.getString("pc").equals("1");

					// set endpoint protection

					if (jsonDevice.has("is_av_enforced")) {
						String isAVEnforced = jsonDevice.getString("is_av_enforced");
						if (isAVEnforced != null) {
							newDevice.isEndpointProtectionEnabled = isAVEnforced.equals("1");
						}
					}

					// set IPs

					if (jsonDevice.has("ipv4")) {
						newDevice.ip = jsonDevice.getString("ipv4");
					} else {
						newDevice.ip = "0.0.0.0";
					}

					// ipv6 is assigned only when ipv6s is present; each entry is read as a string,
					// and the list is copied into a String array.
					if (jsonDevice.has("ipv6s")) {
						JSONArray ipv6s = jsonDevice.getJSONArray("ipv6s");
						List<String> tempIPV6SAsFilledList = new ArrayList<>();
						if (ipv6s != null) {
							for (int idx = 0; idx < ipv6s.length(); idx++) {
								tempIPV6SAsFilledList.add(ipv6s.getString(idx));
							}
						}
						newDevice.ipv6 = tempIPV6SAsFilledList.toArray(new String[0]);
					}

					newDevice.hostname = jsonDevice.getString("hname");

					// set display name and app data

					newDevice.displayName = jsonDevice.getString("dname");

					if (jsonDevice.has("sugg_name")) {
						newDevice.suggName = jsonDevice.getString("sugg_name");
						if (newDevice.suggName != null) {
							// sugg_name is split on commas into vendor, class, product, model and
							// OS version, and any parts beyond the fifth are ignored. With fewer
							// than five parts all five fields are left untouched. For example,
							// "V,Phone,P,M,N/A" gives vendor "V", deviceClass "Phone",
							// deviceProduct "P", deviceModel "M" and os_version "", because "N/A"
							// becomes an empty string.
							String suggName[] = newDevice.suggName.split(",");
							if (suggName.length > 4) {
								newDevice.vendor = suggName[0].equals("N/A") ? "" : suggName[0];
								newDevice.deviceClass = suggName[1].equals("N/A") ? "" : suggName[1];
								newDevice.deviceProduct = suggName[2].equals("N/A") ? "" : suggName[2];
								newDevice.deviceModel = suggName[3].equals("N/A") ? "" : suggName[3];
								newDevice.os_version = suggName[4].equals("N/A") ? "" : suggName[4];
							}
						}
					}

					// set general app metadata

					if (jsonDevice.has("sig_str")) {
						newDevice.signalStrength = jsonDevice.getInt("sig_str");
					}
					// The protection state, tracking state and device type are integer codes,
					// mapped through each enum's valueOf(int).
					newDevice.protectionState = ProtectionState.valueOf(jsonDevice.getInt("policy_state"));
					newDevice.trackingState = TrackingState.valueOf(jsonDevice.getInt("is_tracked"));
					newDevice.type = DeviceType.valueOf(jsonDevice.getInt("device_type"));

					// When the reported device_type maps to Unknown, the device is passed to
					// GlobalFunctions.setDeviceType.
					if (newDevice.type == DeviceType.Unknown) {
						GlobalFunctions.setDeviceType(newDevice);
					}

					result.add(newDevice);
				}
			} else  if (root.has("error")) {
				JSONObject error = root.getJSONObject("error");
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Query Devices Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				}
			} else {
				Logger.Remote.print("Query Devices Error missing result", Logger.Remote.Event.Error);
			}

			// flag a parsing error for returned devices matched against the queried macs

			if (result != null) {
				for (Device device : result) {
					if (Arrays.asList(this.macs).contains(device.mac)) {
						error = SamError.parsingError();
					}
				}
			}

		} catch (Exception e) {
			Logger.Remote.print("Query Devices Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
			// A null list tells the listener that parsing failed, which is different from an empty
			// but valid reply.
			result = null;
		}

		return result;
	}
}
