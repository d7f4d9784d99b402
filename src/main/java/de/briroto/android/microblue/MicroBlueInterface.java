/*
 * Bridges JavaScript in a WebView to Bluetooth. The @JavascriptInterface methods list bonded
 * devices by index, open one BluetoothConnection by address, and pass print, write and read
 * through to it. At most one connection is held; connect closes the current one before opening
 * another. The I/O methods check connected() first, so calls without a link do nothing or return
 * -1. Templates added from Java through addTemplate are exposed to the page by index and count.
 */
package de.briroto.android.microblue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class MicroBlueInterface {
	private BluetoothConnection connection;
	
	private final BluetoothAdapter adapter;
	
	private final ArrayList<Template> templates;
	
	public MicroBlueInterface(BluetoothAdapter adapter) {
		this.adapter = adapter;
		templates = new ArrayList<Template>();
	}
	
	private BluetoothDevice getDevice(int id) {
		Set<BluetoothDevice> devices = this.adapter.getBondedDevices();		
		
		// id indexes the bonded-device set in its iteration order and must lie between 0 and
		// getDeviceCount()-1, or the array access throws.
		return (BluetoothDevice)devices.toArray()[id];
	}
	
	@JavascriptInterface
	public String getDeviceName(int id) {
		BluetoothDevice device = getDevice(id);
		
		return device.getName();
	}
	
	@JavascriptInterface
	public String getDeviceAddress(int id) {
		BluetoothDevice device = getDevice(id);
		
		return device.getAddress();
	}
	
	@JavascriptInterface
	public boolean isComDevice(int id) {
		BluetoothDevice device = getDevice(id);
		
		// check if device have a com-port; no UUIDs cached gives null
		if(device.getUuids() == null) {
			return false;
		}
		for(ParcelUuid parcel : device.getUuids()) {
			if(parcel.getUuid().equals(BluetoothConnection.SERIAL_UUID)) {
				return true;
			}
		}
		
		return false;
	}
	
	@JavascriptInterface
	public int getDeviceCount() {
		Set<BluetoothDevice> devices = this.adapter.getBondedDevices();
		
		return devices.size();
	}
	
	@JavascriptInterface
	public boolean connect(final String address) throws Exception {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// Any open link is closed first, so if the new connection then throws, the exception
		// reaches the caller and no device is left connected.
		disconnect();

		this.connection = new BluetoothConnection(device);
		
		return this.connection.connected();
	}
	
	@JavascriptInterface
	public void disconnect() throws IOException {
		if(connected()) {
			connection.close();
			connection = null;
		}
	}
	
	@JavascriptInterface
	public void print(String str) throws IOException {
		if(connected()) {
			connection.print(str);
		}
	}

	@JavascriptInterface
	public void write(int chr) throws IOException {
		if(connected()) {
			connection.write(chr);
		}
	}
	
	@JavascriptInterface
	public int read() throws IOException {
		if(connected())
			return connection.read();
		
		// -1 matches the end-of-stream value, so the page sees the same result whether the link is
		// missing or finished.
		return -1;
	}
	
	@JavascriptInterface
	public boolean connected() {
		return ((this.connection != null) && this.connection.connected());
	}
	
	public void addTemplate(Template template) {
		this.templates.add(template);
	}
	
	@JavascriptInterface
	public String getTemplateName(int id) {
		return templates.get(id).getName();
	}
	
	@JavascriptInterface
	public String getTemplateUri(int id) {
		return templates.get(id).getUri();
	}
	
	@JavascriptInterface
	public int getTemplateCount() {
		return templates.size();
	}
}
