/*
 * Reads device facts and keeps a few small values across runs. Stored values share one record
 * store, each record holding a UTF key, an int length and that many bytes. saveRecord and
 * loadRecord each open the store, scan the records for the key and close it again. Font type and
 * server address are also cached in static fields. The system id is fetched from a web service
 * once and then stored, so later calls read it locally, while platform and IMEI come only from
 * system properties and a class probe.
 */
package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DeviceInfo
{
	
	/**
	 * -1 marks the font type as unread, so the first call reads the first byte of the stored
	 * record. With no record, an empty one or a stored -1, the value becomes 0 and stays cached,
	 * so later calls never touch the store.
	 */
	public static byte getFontType()
	{
		final byte[] load;
		if (fontType == -1 && (load = loadRecord("fonttype")) != null && load.length > 0) DeviceInfo.fontType = load[0];
		if (fontType == -1) DeviceInfo.fontType = 0;
		return DeviceInfo.fontType;
	}
	
	/**
	 * The stored id is preferred, and the service is asked only when none is stored. A non-null
	 * reply is saved so the next call skips the request. The bytes become a String in the platform
	 * default encoding, and the result is null when both sources fail.
	 */
	public static String getSystemId()
	{
		byte[] data;
		if ((data = loadRecord("sysid")) == null && (data = fetchUuid()) != null) saveRecord("sysid", data);
		if (data != null) return new String(data);
		return null;
	}
	
	/**
	 * Only a successful reply is cached, so while serverIp is null every call sends a new request.
	 */
	public static String getServerIp()
	{
		if (DeviceInfo.serverIp == null)
		{
			final String url = "http://localhost:8080" + "/gm/ip";
			try
			{
				final byte[] read;
				if ((read = GoMobile.getInstance().getTaskQueue().sendRequest(url, "GET", null, null, new RequestOptions(false), true)) != null) DeviceInfo.serverIp = new String(read);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return DeviceInfo.serverIp;
	}
	
	/**
	 * Writes data under key, replacing the first record with that key or appending a new one.
	 * Returns the record id, or -1 for a null key or any exception, a null data array included.
	 */
	private static int saveRecord(final String key, final byte[] data)
	{
		RecordStore rs = null;
		if (key == null) return -1;
		try
		{
			final RecordEnumeration re;
			final int count = (re = (rs = RecordStore.openRecordStore("SYSTEM_RS", true)).enumerateRecords(null, null, true)).numRecords();
			int id = -1;
			boolean matched = false;
			ByteArrayInputStream bytesIn = null;
			DataInputStream dataIn = null;
			// The loop stops at the first matching key. id is reused for an update only when
			// matched is true; otherwise a new record is added.
			for (int n = 0; n < count; ++n)
			{
				id = re.nextRecordId();
				final byte[] bytes = rs.getRecord(id);
				bytesIn = new ByteArrayInputStream(bytes);
				dataIn = new DataInputStream(bytesIn);
				final String k = dataIn.readUTF();
				if (k.equals(key))
				{
					matched = true;
					break;
				}
			}
			if (dataIn != null)
			{
				try
				{
					dataIn.close();
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if (bytesIn != null)
			{
				try
				{
					bytesIn.close();
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
			final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			final DataOutputStream dataOut = new DataOutputStream(bytesOut);
			// This is the same layout loadRecord reads back: key, byte count, then the bytes one
			// by one.
			dataOut.writeUTF(key);
			dataOut.writeInt(data.length);
			for (int i = 0; i < data.length; ++i)
			{
				dataOut.writeByte(data[i]);
			}
			dataOut.flush();
			dataOut.close();
			final byte[] bytes = bytesOut.toByteArray();
			if (matched)
			{
				rs.setRecord(id, bytes, 0, bytes.length);
			}
			else
			{
				id = rs.addRecord(bytes, 0, bytes.length);
			}
			return id;
		}
		catch (final Exception ex)
		{
			// ignore
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (final Exception ex)
			{
				// ignore
			}
		}
		return -1;
	}
	
	/**
	 * Returns the payload of the first record keyed by key, or null when none matches or reading
	 * fails. The store is opened with create set, so the first call makes an empty one, and it is
	 * closed on every path.
	 */
	private static byte[] loadRecord(final String key)
	{
		RecordStore rs = null;
		try
		{
			final RecordEnumeration re;
			final int count = (re = (rs = RecordStore.openRecordStore("SYSTEM_RS", true)).enumerateRecords(null, null, true)).numRecords();
			for (int n = 0; n < count; ++n)
			{
				final int id = re.nextRecordId();
				final byte[] bytes = rs.getRecord(id);
				final ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
				final DataInputStream dataIn = new DataInputStream(bytesIn);
				final String k = dataIn.readUTF();
				if (k.equals(key))
				{
					final int len = dataIn.readInt();
					final byte[] data = new byte[len];
					for (int i = 0; i < len; ++i)
					{
						data[i] = dataIn.readByte();
					}
					dataIn.close();
					bytesIn.close();
					return data;
				}
			}
		}
		catch (final InvalidRecordIDException ex)
		{
			ex.printStackTrace();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null) rs.closeRecordStore();
			}
			catch (final Exception ex)
			{
			}
		}
		return null;
	}
	
	private static byte[] fetchUuid()
	{
		final String url = "http://localhost:8080" + "/gm/uuid";
		try
		{
			return GoMobile.getInstance().getTaskQueue().request(url, "GET", null, null, new RequestOptions(false));
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			// ignore
		}
		return null;
	}
	
	/**
	 * Motorola devices are detected by a carrier property or, failing that, by loading a vendor
	 * class. Throwable is caught because a missing class can surface as an Error as well as an
	 * exception. Other devices report microedition.platform, which may be null.
	 */
	public static String getPlatform()
	{
		String platform = null;
		if (System.getProperty("com.mot.carrier.URL") != null)
		{
			platform = "motorola";
		}
		else
		{
			try
			{
				Class.forName("com.motorola.graphics.j3d.Graphics3D");
				platform = "motorola";
			}
			catch (final Throwable ex)
			{
				// ignore
			}
		}
		if (platform == null) platform = System.getProperty("microedition.platform");
		return platform;
	}
	
	/**
	 * Vendor property names are tried in a fixed order and the first non-null value is returned.
	 * If none is set, or a lookup throws, the result is null.
	 */
	public static String getImei()
	{
		String imei = null;
		try
		{
			if ((imei = System.getProperty("phone.imei")) != null) return imei;
			if ((imei = System.getProperty("com.nokia.imei")) != null) return imei;
			if ((imei = System.getProperty("com.nokia.IMEI")) != null) return imei;
			if ((imei = System.getProperty("com.nokia.mid.imei")) != null) return imei;
			if ((imei = System.getProperty("com.sonyericsson.imei")) != null) return imei;
			if ((imei = System.getProperty("IMEI")) != null) return imei;
			if ((imei = System.getProperty("com.motorola.IMEI")) != null) return imei;
			if ((imei = System.getProperty("com.samsung.imei")) != null) return imei;
			if ((imei = System.getProperty("com.siemens.imei")) != null) return imei;
			if ((imei = System.getProperty("com.siemens.IMEI")) != null) return imei;
			if ((imei = System.getProperty("com.lge.imei")) != null) return imei;
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return imei;
	}
	
	private static String serverIp;
	private static byte fontType = -1;
	
}
