/*
 * A plain holder for one list row: the Device is fixed by the constructor, while name, id and type
 * are set afterward and carry no checks.
 */
package com.solvitor.msmedia.bean;

import com.solvitor.lplay.model.Device;

/**
 * One row of the output-device list: the phone's own speaker (type 1, no Device) or a wifi music
 * box (type 2). The row shows its name.
 */
public class DeviceDisplay {
	private Device device;
	private String name;
	private String id;
	private int type;

	public DeviceDisplay(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}
}
