/*
 * Describes a page template by URI and display name. The name is either given directly or taken
 * from the <title> text of the HTML file at the URI. URIs under the asset path are marked
 * internal.
 */
package de.briroto.android.microblue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

public class Template {
	private String uri;
	private String name;
	private boolean internal;
	
	public Template(String name, String uri, boolean isInternal) {
		this.name = name;
		this.uri = uri;
		this.internal = isInternal;
	}
	
	public Template(String uri) throws FileNotFoundException {
		this.uri = uri;
		this.internal = this.uri.startsWith("file:///android_asset/");
		
		// open "file"
		File file = new File(URI.create(uri));
		FileInputStream fis = new FileInputStream(file);
 
		// read in
		byte[] buffer = new byte[(int)file.length()];
		// The buffer is sized from the file length, and a read error is only printed, leaving
		// unread bytes as zero.
		try {
			fis.read(buffer);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// find name of template
		try {
			String html =  new String(buffer, "UTF-8");
			int start = html.indexOf("<title>") + "<title>".length();
			int end = html.indexOf("</title>");
			
			// indexOf gives -1 when there is no title tag, which makes start 6, so start >= 7
			// shows the tag was found. With no tag, or with the closing tag before the text, name
			// stays null.
			if((start >= "<title>".length()) && (end >= start)) {
				this.name = html.substring(start, end);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getUri() {
		return this.uri;
	}
	
	public boolean isInternal() {
		return this.internal;
	}
}
