package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS built from form parameters and reports the outcome in a message box.
 */
final class SmsSendThread extends Thread {

	private FormSubmitter browser;
	private final Vector params;

	SmsSendThread(FormSubmitter browser, Vector params) {
		this.browser = browser;
		this.params = params;
	}

	public final void run() {
		try {
			// mảng các giá trị dùng để subsitute vào message trước khi gửi
			Hashtable sub = new Hashtable();
			String to = null;
			String message = null;
			String backAction = "goBack";
			// đọc các tham số to, message, backAction
			for (int i = 0; i < params.size(); i++) {
				String[] pair = (String[]) params.elementAt(i);
				String var = pair[0];
				String val = pair[1];
				// Every parameter, to and message included, becomes a substitution value, and a
				// later pair with the same name replaces an earlier one. The to, message and
				// backAction names are matched ignoring case, but substitution keys keep their
				// case.
				sub.put(var, val);
				if ("to".equalsIgnoreCase(var)) {
					to = val;
				}
				if ("message".equalsIgnoreCase(var)) {
					message = val;
				}
				if ("backAction".equalsIgnoreCase(var)) {
					backAction = val;
				}
			}
			// A blank number or message stops before sending, with a prompt that uses the
			// browser's OK command.
			if (to == null || to.trim().length() == 0) {
				MessageBox eb = new MessageBox("Bạn phải nhập vào số điện thoại nhận tin nhắn");
				eb.setLeftCommand(FormSubmitter.getOkCommand(browser));
				eb.setCommandListener(browser);
				eb.show();
				return;
			}
			if (message == null || message.trim().length() == 0) {
				MessageBox eb = new MessageBox("Bạn phải nhập vào nội dung tin nhắn");
				eb.setLeftCommand(FormSubmitter.getOkCommand(browser));
				eb.setCommandListener(browser);
				eb.show();
				return;
			}
			// subsitute các giá trị vào message
			message = smsSubstitute(sub, message);
			// gửi tin nhắn
			if (to != null && message != null) {
				smsSend(message, to);
			} else {
				return;
			}
			// thông báo
			MessageBox mb = new MessageBox("Tin nhắn đã được gửi tới số điện thoại " + to
					+ " thành công.");
			// OK on the success box runs backAction, which is "goBack" unless a parameter gives
			// another.
			FormSubmitter.setBackCommand(browser, ContainerLayout
					.createCommand("OK", backAction, null));
			mb.setLeftCommand(FormSubmitter.getBackCommand(browser));
			// Unlike the error boxes, this box is handled by the application instance, not the
			// browser.
			mb.setCommandListener(com.tms.gomobile.browser.GoMobile.getInstance());
			mb.show();
		} catch (Throwable th) {
			// Any failure ends here, send errors included. getMessage may be null, which then
			// shows as "null".
			MessageBox eb = new MessageBox("Không gửi được tin nhắn. " + th.getMessage());
			eb.setLeftCommand(FormSubmitter.getOkCommand(browser));
			eb.setCommandListener(browser);
			eb.show();
		}
	}

	/**
	 * Gửi tin nhắn SMS.
	 */
	private void smsSend(String _message, String _to) throws java.io.IOException {
		// nội dung tin nhắn
		String message = _message;

		// số điện thoại người nhận
		String destination = _to;

		// kết nối tới destination và nội dung message
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open("sms://" + destination);
			// Tạo thông điệp dạng TextMessage
			TextMessage txMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			txMessage.setPayloadText(message);
			conn.send(txMessage);
		} finally {
			// Close failures are ignored, so a send error, not a close error, is what propagates.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Thay thế các giá trị của parameter cho message trước khi gửi
	 */
	private String smsSubstitute(Hashtable _sub, String _message) {
		// có các giá trị thì mới thay thế.
		if (_message != null && _message.trim().length() > 0) {
			// lặp qua mảng sub
			Enumeration keys = _sub.keys();
			// Each [key] in the message becomes that parameter's value, e.g. "Hi [name]" with
			// name=An gives "Hi An". The table's key order is not fixed, so a value that itself
			// contains [key] may or may not be replaced again.
			while (keys.hasMoreElements()) {
				// một key
				String key = (String) keys.nextElement();
				// thay thế key là các giá trị value ở message lần lượt
				_message = TextWrapper.replace(_message, "[" + key + "]", (String) _sub.get(key));
			}
		}
		return _message;
	}
}
