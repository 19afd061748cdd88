/*
 * STAND-IN for the phone's HTTP stack. MicroEmulator's own http:// connection disconnects on
 * close() and so ends the streams opened from it, where MIDP keeps them usable until they are
 * closed themselves (the player reads a track after closing its connection). This class, earlier
 * on the class path under the name MicroEmulator looks up for "http://", does the same work over
 * java.net.HttpURLConnection and leaves open streams alone on close(). Compiled with the tests.
 */
package org.microemu.cldc.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.HttpConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements HttpConnection, ClosedConnection {
	/** The emulator's switch for network access, read by its socket connections too. */
	protected static boolean allowNetworkConnection = true;

	private URL url;
	private HttpURLConnection cn;

	public static boolean isAllowNetworkConnection() {
		return allowNetworkConnection;
	}

	public static void setAllowNetworkConnection(boolean allow) {
		allowNetworkConnection = allow;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!allowNetworkConnection) {
			throw new IOException("No network");
		}
		this.url = new URL(name);
		this.cn = (HttpURLConnection) this.url.openConnection();
		this.cn.setDoInput(true);
		return this;
	}

	private HttpURLConnection connection() throws IOException {
		if (this.cn == null) {
			throw new IOException("connection closed");
		}
		return this.cn;
	}

	/** Drops the connection; streams opened from it stay usable until closed themselves. */
	public void close() {
		this.cn = null;
	}

	public String getURL() {
		return this.url.toString();
	}

	public String getProtocol() {
		return this.url.getProtocol();
	}

	public String getHost() {
		return this.url.getHost();
	}

	/**
	 * A URL with no path gives an empty string here, where MIDP's getFile gives null.
	 */
	public String getFile() {
		return this.url.getPath();
	}

	public String getRef() {
		return this.url.getRef();
	}

	public String getQuery() {
		return this.url.getQuery();
	}

	public int getPort() {
		return this.url.getPort() < 0 ? 80 : this.url.getPort();
	}

	public String getRequestMethod() {
		return this.cn.getRequestMethod();
	}

	public void setRequestMethod(String method) throws IOException {
		connection().setRequestMethod(method);
	}

	public String getRequestProperty(String key) {
		return this.cn.getRequestProperty(key);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		connection().setRequestProperty(key, value);
	}

	public int getResponseCode() throws IOException {
		return connection().getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		return connection().getResponseMessage();
	}

	public long getExpiration() throws IOException {
		return connection().getExpiration();
	}

	public long getDate() throws IOException {
		return connection().getDate();
	}

	public long getLastModified() throws IOException {
		return connection().getLastModified();
	}

	public String getHeaderField(String name) throws IOException {
		return connection().getHeaderField(name);
	}

	public int getHeaderFieldInt(String name, int def) throws IOException {
		return connection().getHeaderFieldInt(name, def);
	}

	public long getHeaderFieldDate(String name, long def) throws IOException {
		return connection().getHeaderFieldDate(name, def);
	}

	public String getHeaderField(int n) throws IOException {
		return connection().getHeaderField(n);
	}

	public String getHeaderFieldKey(int n) throws IOException {
		return connection().getHeaderFieldKey(n);
	}

	public String getType() {
		return this.cn == null ? null : this.cn.getContentType();
	}

	public String getEncoding() {
		return this.cn == null ? null : this.cn.getContentEncoding();
	}

	public long getLength() {
		return this.cn == null ? -1 : this.cn.getContentLength();
	}

	/** The body; a response of 400 or more throws, as the phone's stack reports a failed load. */
	public InputStream openInputStream() throws IOException {
		return connection().getInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		connection().setDoOutput(true);
		return connection().getOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
}
