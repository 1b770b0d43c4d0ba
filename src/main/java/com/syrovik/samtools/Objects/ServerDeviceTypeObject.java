/*
 * Holds one server device type: its icon id, name and type id, and prints all three on one line
 * through toString.
 */
package com.syrovik.samtools.Objects;

public class ServerDeviceTypeObject {

	public int icon_id;
	public int device_type_id;
	public String name = "";

	public ServerDeviceTypeObject() {
	}

	public ServerDeviceTypeObject(int icon_id, String name, int device_type_id) {
		this.icon_id = icon_id;
		this.name = name;
		this.device_type_id= device_type_id;
	}

	@Override
	public String toString() {
		return "icon: " + icon_id + " name: " + name + " id: " + device_type_id;
	}


}
