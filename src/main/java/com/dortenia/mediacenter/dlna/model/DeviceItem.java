/*
 * Plain data holder for one discovered device's description fields, network address and port, with
 * getters and setters and no validation. It can be sent between Android components as a Parcel.
 * writeToParcel and CREATOR must handle the thirteen fields in the same order for a round trip to
 * restore them. toString gives a short multi-line summary for logging.
 */
package com.dortenia.mediacenter.dlna.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息类
 * 
 */
public class DeviceItem implements Parcelable {
	private static final long serialVersionUID = 1L;

	private String deviceType;

	private String friendlyName;

	private String modelName;

	private String modelNumber;

	private String modelURL;

	private String modelDescription;

	private String manufacture;

	private String udn;

	private String iconURL;

	private String largestIconURL;

	private boolean isLocalDevice;

	private String address;

	private int port;

	public String getAddress() {
		return address;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getLargestIconURL() {
		return largestIconURL;
	}

	public String getManufacture() {
		return manufacture;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getModelURL() {
		return modelURL;
	}

	public int getPort() {
		return port;
	}

	public String getUdn() {
		return udn;
	}

	public boolean isLocalDevice() {
		return isLocalDevice;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public void setLargestIconURL(String largestIconURL) {
		this.largestIconURL = largestIconURL;
	}

	public void setLocalDevice(boolean isLocalDevice) {
		this.isLocalDevice = isLocalDevice;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public void setModelDescription(String modelDescription) {
		this.modelDescription = modelDescription;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public void setModelURL(String modelURL) {
		this.modelURL = modelURL;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}

	@Override
	public String toString() {
		// Only the eight description fields appear, one per line, with null fields printed as
		// "null"; the icon URLs, local flag, address and port are left out.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("deviceType:" + deviceType + "\n");
		sbuf.append("friendlyName:" + friendlyName + "\n");
		sbuf.append("modelName:" + modelName + "\n");
		sbuf.append("modelNumber:" + modelNumber + "\n");
		sbuf.append("modelURL:" + modelURL + "\n");
		sbuf.append("modelDescription:" + modelDescription + "\n");
		sbuf.append("manufacture:" + manufacture + "\n");
		sbuf.append("udn:" + udn + "\n");
		return sbuf.toString();
	}

	/**
	 * The write order here is the Parcel format: createFromParcel reads in exactly this sequence,
	 * so adding, removing or moving a field must be done in both places or every later field reads
	 * the wrong value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceType);
		dest.writeString(friendlyName);
		dest.writeString(modelName);
		dest.writeString(modelNumber);
		dest.writeString(modelURL);
		dest.writeString(modelDescription);
		dest.writeString(manufacture);
		dest.writeString(udn);
		dest.writeString(iconURL);
		dest.writeString(largestIconURL);
		// The boolean is stored as the int 1 or 0, because writeToParcel writes no boolean
		// directly here.
		dest.writeInt(isLocalDevice ? 1 : 0);
		dest.writeString(address);
		dest.writeInt(port);
	}

	/**
	 * Rebuilds an item by assigning fields directly in the order writeToParcel wrote them;
	 * newArray lets the framework allocate typed arrays when unparcelling lists.
	 */
	public static final Parcelable.Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {

		@Override
		public DeviceItem createFromParcel(Parcel source) {
			DeviceItem deviceInfo = new DeviceItem();
			deviceInfo.deviceType = source.readString();
			deviceInfo.friendlyName = source.readString();
			deviceInfo.modelName = source.readString();
			deviceInfo.modelNumber = source.readString();
			deviceInfo.modelURL = source.readString();
			deviceInfo.modelDescription = source.readString();
			deviceInfo.manufacture = source.readString();
			deviceInfo.udn = source.readString();
			deviceInfo.iconURL = source.readString();
			deviceInfo.largestIconURL = source.readString();
			// Only the value 1 restores true; any other int, including a corrupted one, reads as
			// false.
			deviceInfo.isLocalDevice = source.readInt() == 1 ? true : false;
			deviceInfo.address = source.readString();
			deviceInfo.port = source.readInt();
			return deviceInfo;
		}

		@Override
		public DeviceItem[] newArray(int size) {
			return new DeviceItem[size];
		}

	};

	/**
	 * Zero means the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
