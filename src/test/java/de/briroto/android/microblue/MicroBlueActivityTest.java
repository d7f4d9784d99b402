/*
 * Robolectric tests that start MicroBlueActivity, take the MicroBlue bridge back out of its
 * WebView through the shadow, and check device listing, connection I/O, failure handling and
 * template listing. Bluetooth state is arranged on the shadowed default adapter and socket before
 * the activity starts, then read back through the bridge's methods.
 */
package de.briroto.android.microblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class MicroBlueActivityTest {
	/**
	 * The activity also calls getDefaultAdapter, so bonded devices set on this shadow are the ones
	 * its bridge sees.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	
	private BluetoothDevice device(String address, String name, UUID uuid) {
		BluetoothDevice device = this.adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(uuid)});
		return device;
	}
	
	private WebView start() {
		ViewGroup content = Robolectric.setupActivity(MicroBlueActivity.class).findViewById(android.R.id.content);
		// The WebView is the only view passed to setContentView, so it is child 0 of the content
		// frame.
		return (WebView)content.getChildAt(0);
	}
	
	private MicroBlueInterface bridge() {
		return (MicroBlueInterface)shadowOf(start()).getJavascriptInterface("MicroBlue");
	}
	
	private BluetoothSocket socket() throws IOException {
		// The tests read and feed this socket's streams, expecting them to be the ones the bridge
		// uses after connect to the same address with the serial UUID.
		return this.adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(BluetoothConnection.SERIAL_UUID);
	}
	
	@Test
	public void startShowsStartPageWithBridge() {
		WebView webView = start();
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(shadowOf(webView).getJavascriptInterface("MicroBlue"));
	}
	
	@Test
	public void listsPairedDevices() {
		shadowOf(this.adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(
				device("00:11:22:33:44:55", "Robot", BluetoothConnection.SERIAL_UUID),
				device("66:77:88:99:AA:BB", "Headset", UUID.fromString("0000110B-0000-1000-8000-00805F9B34FB")),
				this.adapter.getRemoteDevice("CC:DD:EE:FF:00:11"))));
		// The adapter is configured before the activity starts, so the bridge's first read already
		// includes all three devices.
		MicroBlueInterface bridge = bridge();
		
		assertEquals(3, bridge.getDeviceCount());
		assertEquals("Robot", bridge.getDeviceName(0));
		assertEquals("66:77:88:99:AA:BB", bridge.getDeviceAddress(1));
		// Only device 0 offers SERIAL_UUID, so it alone counts as a serial device.
		assertTrue(bridge.isComDevice(0));
		assertFalse(bridge.isComDevice(1));
		// no service UUIDs cached
		assertFalse(bridge.isComDevice(2));
	}
	
	@Test
	public void connectTalksToDeviceThenDisconnects() throws Exception {
		ShadowBluetoothSocket socket = shadowOf(socket());
		MicroBlueInterface bridge = bridge();
		
		assertTrue(bridge.connect("00:11:22:33:44:55"));
		bridge.print("Hi");
		// Only the low eight bits of 0x141 (321) reach the device, so the sink yields 0x41.
		bridge.write(0x141);
		InputStream sent = socket.getOutputStreamSink();
		assertEquals('H', sent.read());
		assertEquals('i', sent.read());
		assertEquals(0x41, sent.read());
		socket.getInputStreamFeeder().write(7);
		assertEquals(7, bridge.read());
		
		bridge.disconnect();
		assertFalse(bridge.connected());
	}
	
	@Test
	public void notConnectedIgnoresPrintAndReadsEnd() throws Exception {
		ShadowBluetoothSocket socket = shadowOf(socket());
		MicroBlueInterface bridge = bridge();
		
		bridge.print("Hi");
		// Without connect, print sends nothing and read reports -1, as at end of stream.
		assertEquals(0, socket.getOutputStreamSink().available());
		assertEquals(-1, bridge.read());
	}
	
	@Test
	public void failedConnectThrows() throws Exception {
		// the shadow socket throws this on connect once it is closed
		BluetoothSocket socket = socket();
		socket.close();
		shadowOf(socket).setConnectException(new IOException("refused"));
		try {
			bridge().connect("00:11:22:33:44:55");
			fail();
		} catch(IOException e) {
			// The exception from the socket leaves connect unchanged, message included.
			assertEquals("refused", e.getMessage());
		}
	}
	
	@Test
	public void listsTemplatesFromFilesFolder() throws Exception {
		File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		HashMap<String, String> expected = new HashMap<String, String>();
		for(String html : new String[] {"<title>Robot</title>", "<p>no title</p>"}) {
			// Names come from the HTML length, 20.html and 15.html, so the two files never
			// overwrite each other.
			File file = new File(folder, html.length() + ".html");
			try(FileWriter writer = new FileWriter(file)) {
				writer.write(html);
			}
			// A page without a title element is expected to have a null template name.
			expected.put("file://" + file.getAbsolutePath(), html.startsWith("<title>") ? "Robot" : null);
		}
		MicroBlueInterface bridge = bridge();
		
		// Comparing maps makes the check independent of the order listFiles returns.
		HashMap<String, String> listed = new HashMap<String, String>();
		for(int id = 0; id < bridge.getTemplateCount(); id++) {
			listed.put(bridge.getTemplateUri(id), bridge.getTemplateName(id));
		}
		assertEquals(expected, listed);
	}
}
