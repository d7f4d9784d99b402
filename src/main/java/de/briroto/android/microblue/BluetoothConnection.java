/*
 * Wraps an RFCOMM socket to one Bluetooth device. The constructor connects immediately and keeps
 * the socket's streams, and text, single bytes and reads then go straight through to them. A
 * connected flag is set after a successful connect or reconnect and cleared by close.
 */
package de.briroto.android.microblue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection {
	public static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothSocket socket;
	private boolean connected;
	
	private final InputStream inputStream;
	private final OutputStream outputStream;
	
	public BluetoothConnection(BluetoothDevice device) throws Exception {
		// connect to device
		this.socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
		try {
			this.socket.connect();
		} catch(IOException e) {
			// The socket is closed before rethrowing because the object is never built, so no
			// caller could close it later.
			this.socket.close();
			throw e;
		}
		
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		
		this.connected = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		
		super.finalize();
	}
	
	public boolean connected() {
		return this.connected;
	}
	
	public void print(String str) throws IOException {
		byte[] bytes = str.getBytes();
		
		this.outputStream.write(bytes);
	}
	
	public void write(int chr) throws IOException {
		// Only the low 8 bits survive the cast, so 0x141 is sent as 0x41.
		byte[] bytes = new byte[] {(byte)chr};
		
		this.outputStream.write(bytes);
	}
	
	public int read() throws IOException {
		// Blocks until a byte arrives, then returns 0 to 255, or -1 at end of stream.
		return this.inputStream.read();
	}
	
	public void close() throws IOException {
		this.socket.close();
		this.connected = false;
	}
	
	public void reconnect() throws IOException {
		this.socket.connect();
		this.connected = true;
	}
}
