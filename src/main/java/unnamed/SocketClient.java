package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/** 
 * The socket client
 */
public final class SocketClient {
	/**
	 * Shared by every instance: counts the 4-byte length prefix plus payload of each request sent,
	 * and the 4-byte length plus body bytes of each response read.
	 */
	private static long bytesTransferred = 0;
	
	private Monitor monitor = null;
	
	private SocketConnection connection = null;	
	private OutputStream out = null;
	private InputStream in = null;
	private String staticHeader = null;					
	/**
	 * True while a request is in progress. The monitor disconnects only when this reads false.
	 */
	private volatile boolean busy = false;
	private boolean monitorEnabled = true;
	
	public SocketClient() {
		monitorEnabled = true;
	}
	
	/**
	 * The argument is ignored, so this constructor always turns the monitor off.
	 */
	public SocketClient(boolean monitorEnabled) {
		this.monitorEnabled = false;
	}
		
	/**
	 * Open a socket stream
	 * @param url the stream resource identifier
	 * 
	 * @return the stream
	 */
	public synchronized InputStream openStream(String url, RequestOptions options) {
		return this.requestStream(url, null, options);
	}
	
	/**
	 * Holds the busy flag true for the whole call, but the nested request sets it back to false
	 * when it finishes.
	 */
	private synchronized InputStream requestStream(String url, ProgressListener progressListener, RequestOptions options) {
		this.busy = true;
		
		try {
			byte[] responseData = null;
			
			// Request data			
			if ((responseData = this.request(url, "GET", null, null, options)) == null) return null;		
			
			// Return a new stream from the data
			return new ByteArrayInputStream(responseData);		
		}
		finally {
			this.busy = false;
		}
	}
	
	/**
	 * Send the request to the server and wait for response
	 * @param url the URL to be requested
	 * @param method the request method GET | POST
	 * @param formData the form data if the request method is POST
	 * 
	 * @return the response data
	 */
	public synchronized byte[] request(String url, String method, String formData, ProgressListener progressListener,
			RequestOptions options) {
		return this.sendRequest(url, method, formData, progressListener, options, true);
	}
	
	/**
	 * Send request to the socket server
	 * @param url the requested resource's url
	 * @param method the request method - POST | GET
	 * @param formData the form data if request is a POST
	 * 
	 * @return the response data
	 */		
	public synchronized byte[] sendRequest(String url, String method, String formData, ProgressListener progressListener,
			RequestOptions options, boolean compress) {	
		try {
			this.busy = true;
			
			ByteArrayOutputStream baos = null;		
			
			try {
				if(progressListener != null) {
					progressListener.update("Đang kết nối...", (byte)32, - 1);
				}
						
				// Cancellation is checked between every step, and each check drops the connection,
				// so a partly written or partly read exchange is never reused.
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
	
				// If not connected & input stream not initialized
				if(this.connection == null || this.in == null || this.out == null) {
					// Connecting to server
					this.connect(true);
					
					if(this.connection == null || this.in == null || this.out == null) {
						// If connection cannot be established
						this.disconnect();
						
						throw new Exception("Unable to connect to the socket server");
					}
				}
				
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
				
				// Building request data
				StringBuffer buff = new StringBuffer();
				
				if("POST".equalsIgnoreCase(method)) {
					buff.append("method=POST\r\n");			
				}
				else {
					buff.append("method=GET\r\n");
				}							
				
				buff.append("url=").append(url).append("\r\n");
				
				if(formData != null && formData.trim().length() > 0)
					buff.append("form-data=").append(formData).append("\r\n");
					
				// Only retrieve static header if requested
				if("STATIC_HEADER".equalsIgnoreCase(url)) {
					
					// Cache the static header
					if(this.staticHeader == null) {
						StringBuffer headerBuff = new StringBuffer();
						
						headerBuff.append("browser-version=").
						append("2.9").append("\r\n");
										
						String _model = DeviceInfo.getPlatform();
						headerBuff.append("device-platform=").
						append(_model == null ? "UNKOWN" : _model).
						append("\r\n");
	
						String _imei = DeviceInfo.getImei();
						
						headerBuff.append("imei=").
						append(_imei == null ? "UNKOWN" : _imei).
						append("\r\n");
						
						headerBuff.append("screen-width=").
						append(AppContext.getCanvas().getWidth() + "").
						append("\r\n");
						
						headerBuff.append("screen-height=").
						append(AppContext.getCanvas().getHeight() + "").
						append("\r\n");
						
						this.staticHeader = headerBuff.toString();
					}					
					
					buff.append(this.staticHeader);
					
					buff.append("sysid=").
					append(DeviceInfo.getSystemId()).
					append("\r\n");				
				}
				
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
				
				// Encoding the request buffer
				byte[] req = buff.toString().getBytes("UTF-8");			
													
				// Writing the requested data length
				this.out.write(new byte[] {
					(byte)(req.length >> 24),
					(byte)(req.length >> 16),
					(byte)(req.length >> 8),
					(byte)req.length
				});
							
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
				
				// Write the requested data
				this.out.write(req);
				
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
				
				// Flush
				this.out.flush();
				
				if(options.isCancelled()) {
					this.disconnect();
					return null;
				}
				
				// Counting sent size
				bytesTransferred += 4 + req.length;
				
				// If quitting or is only ping or that the static header is requested
				if(url.startsWith("BYE") || url.startsWith("PING") || url.startsWith("STATIC_HEADER")) {
					return null;
				}
				
				// Reading the response
				baos = new ByteArrayOutputStream();
								
				// Trying read one byte indicating whether the response is compressed				
				byte[] lenBa = new byte[1];
				
				// The marker byte uses a single read call; the 4 length bytes are read until all
				// of them have come. A closed connection is dropped, so the next request reconnects.
				if(this.in.read(lenBa) == -1) {
					// If the response is empty
					this.disconnect();
					return "<body>Empty response from server</body>".getBytes("UTF-8");
				}				
				else {
					if(options.isCancelled()) {
						this.disconnect();
						return null;
					}
					
					// Determine whether the response is compressed	
					boolean compressed = lenBa[0] == 1;
					
					// Reusing lenBa here replaces the 1-byte flag buffer, which has already been
					// consumed.
					lenBa = new byte[4];
					int lenRead = 0;
					int n = 0;
					while(lenRead < 4 && (n = this.in.read(lenBa, lenRead, 4 - lenRead)) != -1) {
						lenRead += n;
					}
					if(n == -1) {
						// If the response's length cannot be determined
						this.disconnect();
						return "<body>Could not determine the response's length</body>".getBytes("UTF-8");
					}
					else {
						if(options.isCancelled()) {
							this.disconnect();
							return null;
						}
						
						// Determine the length of the response
						int len = 0;
						
						// Only the top byte keeps its sign, so a length of 0x80000000 or more is
						// negative and the read loop is skipped.
						len = (lenBa[0] << 24) |
							((lenBa[1] & 0xFF) << 16) |
							((lenBa[2] & 0xFF) << 8) |
							(lenBa[3] & 0xFF);				
						
						// Counting received size
						bytesTransferred += 4;
						
						// Reading the response data
						int percentage = 0;
						
						byte[] ba = null;
						// Chunks are at most 128 bytes, and once shrunk the chunk size never grows
						// back. Progress is reported only when the whole-number percentage rises.
						// For example, 256 of 1000 bytes gives 25.
						int bufSize = 128;
						
						int read = 0;
						int totalRead = 0;
														
						while(totalRead < len) {
							if(options.isCancelled()) {
								this.disconnect();
								return null;
							}
							
							bufSize = len - totalRead >= bufSize ? bufSize : len - totalRead;						
							ba = new byte[bufSize];						
							
							if(options.isCancelled()) {
								this.disconnect();
								return null;
							}
							
							// Reading the response data						
							if((read = this.in.read(ba)) == -1) {
								// If the response is empty																			
								this.disconnect();
								return "<body>Server sent back length of response but response body is empty</body>".getBytes("UTF-8");
							}
							else {
								// Counting received size
								bytesTransferred += read;
								
								baos.write(ba, 0, read);								
								totalRead += read;
								
								int curPercentage = 0;
								
								// totalRead * 100 overflows int above roughly 21 MB.
								if(progressListener != null && (curPercentage = totalRead * 100 / len) > percentage) {
									percentage = curPercentage;
									
									progressListener.update("", (byte)32, percentage);
								}
							}
						}
			
						if(options.isCancelled()) {
							this.disconnect();
							return null;
						}
						
						byte[] result = null;
									
						// Decoding the response
						result = compressed ? GzipInflater.gunzip(baos.toByteArray()) : baos.toByteArray();
						
						return result;		
					}							
				}						
			}
			catch(Exception e) {
				// Ordinary exceptions pass to the caller once the connection, which may hold a
				// partly read exchange, is dropped. Only errors are turned into an HTML-like body.
				this.disconnect();
				throw e;
			}
			catch(OutOfMemoryError e) {
				// The unread rest of the body would be taken for the next reply
				this.disconnect();
				System.gc();
				return "<body>Lỗi bộ nhớ. Xin hãy thông báo lỗi này tới support@server.example. Xin cám ơn.</body>".getBytes("UTF-8");
			}
			catch(Throwable e) {
				return "<body>Lỗi không xác định. Xin hãy thông báo lỗi này tới support@server.example. Xin cám ơn.</body>".getBytes("UTF-8");
			}
			finally {
				if(baos != null) {
					try {					
						baos.close();
					}
					catch(Exception e) {}
				}			
				
				this.busy = false;
				
				// The finally block runs on every exit, including cancellation, so busy is always
				// false again afterwards.
				System.gc();
			}
		}
		catch(Throwable t) {
			// Rethrows the checked exceptions unchanged without declaring them.
			throw rethrow(t);
		}
	}
	
	/**
	 * Disconnect from server
	 */
	public synchronized void disconnect() {
		// Stops the idle monitor before closing. Each close may fail on a null or already closed
		// stream, and that failure is ignored so teardown always finishes.
		if(this.monitorEnabled)
			this.getMonitor().end();
		
		// Close OutputStream
		try {
			this.out.close();
		}
		catch(Exception e) {}
		this.out = null;
		
		// Close InputStream
		try {
			this.in.close();
		}
		catch(Exception e) {}
		this.in = null;
		
		// Close connection
		try {
			this.connection.close();
		}
		catch(Exception e) {}
		this.connection = null;
	}
	
	/**
	 * Connect to the socket server
	 */
	private synchronized void connect(boolean fromUserRequest) {
		
		// Try to connect to socket server
		try {
			String address = null;
			
			// When fromUserRequest is true, the configured address is skipped and the fixed host
			// is always used. The only caller passes true.
			if(fromUserRequest || (address = DeviceInfo.getServerIp()) == null
					|| address.trim().length() == 0) {
				// Connect to the default socket server
				address = "server.example";
			}
			
			// Socket connection URL format: socket://ip_address:port 				
			String url = new StringBuffer().
			append("socket://").
			append(address).
			append(":").
			append(8888).
			toString();					
					
			// Opening the socket connection
			this.connection = (SocketConnection)Connector.open(url);
				
			// Setting some socket options
			this.connection.setSocketOption(SocketConnection.SNDBUF, 512);
			this.connection.setSocketOption(SocketConnection.RCVBUF, 8192);
			this.connection.setSocketOption(SocketConnection.DELAY, 1);
			this.connection.setSocketOption(SocketConnection.LINGER, 0);				
			
			// Opening output and input stream
			this.out = this.connection.openOutputStream();
			this.in = this.connection.openInputStream();
			
			// Check if connection is null
			if(this.connection == null || this.out == null || this.in == null) {
				// If connection cannot be established
			
				// Close OutputStream
				try {
					this.out.close();
				}
				catch(Exception e) {}
				this.out = null;
				
				// Close InputStream
				try {
					this.in.close();
				}
				catch(Exception e) {}
				this.in = null;
				
				// Close connection
				try {
					this.connection.close();
				}
				catch(Exception e) {}
				this.connection = null;
				
				throw new Exception("Cannot connect to server");								
			}
			
			// Retrieving the static clients header
			this.openStream("STATIC_HEADER", new RequestOptions(false));
			
			// The monitor thread starts only once per Monitor instance, until end() clears it.
			if(this.monitorEnabled)
				// Stats monitor						
				this.getMonitor().begin();
		}
		catch(Exception e) {
			e.printStackTrace();
			
			// Close OutputStream
			try {
				this.out.close();
			}
			catch(Exception ex) {}
			this.out = null;
			
			// Close InputStream
			try {
				this.in.close();
			}
			catch(Exception ex) {}
			this.in = null;
			
			// Close connection
			try {
				this.connection.close();
			}
			catch(Exception ex) {}
			this.connection = null;
			
			throw rethrow(e);				
		}
		finally {
			System.gc();
		}
	}	
	
	private Monitor getMonitor() {
		if(this.monitor == null) {
			this.monitor = new Monitor(this);
		}
		
		return this.monitor;
	}
	
	/**
	 * Throws the given throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Monitor object
	 */
	private static class Monitor implements Runnable {		
		private SocketClient client = null;
		
		public Monitor(SocketClient client) {
			this.client = client;
		}
		
		private volatile Thread t = null;
		
		/**
		 * Begins a loop that wakes every 2 minutes. It either disconnects the client or pings it.
		 */
		public void begin() {
			if(this.t == null) {								
				this.t = new Thread(this);
				this.t.start();
			}			
		}
		
		public void end() {
			if(this.t != null) {
				this.t.interrupt();
				this.t = null;
			}
		}
		
		public void run() {
			while(this.t != null) {
				try {
					Thread.sleep(2 * 60 * 1000);
				}
				catch(Exception e) {}
				catch(OutOfMemoryError e) {}
				catch(Throwable e) {}
				
				// A disconnect that ended this monitor while it slept must not reconnect
				if(this.t != Thread.currentThread())
					break;
				
				this.ping();				
			}			
		}
		
		/**
		 * Clearing client and t during the ping stops a reentrant disconnect() from ending this
		 * thread. Both fields are restored afterwards.
		 */
		private synchronized void ping() {
			if(this.client != null) {
				// Check to see if the client is busy
				if(!this.client.isBusy()) {
					// Disconnect from host; a later connection starts a new monitor
					this.client.disconnect();			
					this.client.monitor = null;
					
					this.client = null;
					
					this.end();
					
					return;
				}
				
				SocketClient client = this.client;
				Thread t = this.t;
								
				this.client = null;
				this.t = null;
				
				try {
					// Request ping
					client.request("PING", null, null, null, new RequestOptions(false));
				}
				catch(Exception e) {}
				catch(OutOfMemoryError e) {}
				catch(Throwable e) {}
				
				this.client = client;
				this.t = t;
			}
		}
	}
	
	private boolean isBusy() {
		return this.busy;
	}
}
