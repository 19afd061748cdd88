/*
 * STAND-IN for the phone network's SMS service. MicroEmulator's own sms:// connection
 * (microemu-jsr-120) opens nothing, so this class, earlier on the class path under the name
 * MicroEmulator looks up for "sms://", takes its place: send() hands each text message to the
 * SMS centre of the stub content server (POST /gm/sms with the number and the text), which
 * keeps it in its outbox (/gm/sms/outbox). Compiled with the tests (see pom.xml).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	static final String CENTRE = "http://localhost:8080/gm/sms";

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		this.address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, this.address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		String text = ((TextMessage) message).getPayloadText();
		// 160 characters give 2 here; GSM fits 160 plain characters in one segment.
		return text == null ? 1 : text.length() / 160 + 1;
	}

	public Message receive() throws IOException {
		throw new IOException("no incoming messages on this stand-in");
	}

	/** Delivers the text to the SMS centre; a refused delivery throws. */
	public void send(Message message) throws IOException {
		TextMessage text = (TextMessage) message;
		String number = text.getAddress().replaceFirst("^sms://", "");
		String body = "to=" + URLEncoder.encode(number, "UTF-8") + "&text="
				+ URLEncoder.encode(text.getPayloadText() == null ? "" : text.getPayloadText(), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(CENTRE).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != 200) {
			throw new IOException("SMS centre refused the message: " + c.getResponseCode());
		}
		c.disconnect();
	}

	/**
	 * Ignores the listener, which JSR 120 would notify of each incoming message.
	 */
	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		private String address;
		private String payload;
		private final Date timestamp = new Date();

		public String getAddress() {
			return this.address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return this.timestamp;
		}

		public String getPayloadText() {
			return this.payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}
