/*
 * Queue of byte chunks: write enqueues into a ByteQueue and read dequeues. Constructing with
 * withReader true also starts a ReadTimeoutThread that is handed this object.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;

public class BufferedInput {
	
	static {
		LoggerUtils.getInstance(BufferedInput.class);
	}
	
	public BufferedInput(boolean withReader){
		this(withReader, true);
	}
	
	/**
	 * The reader thread is already running when the constructor returns, and timeoutMs starts at
	 * 1000.
	 */
	private BufferedInput(boolean withReader, boolean reserved){
		super();
		this.open = true;
		this.buffer = null;
		this.data = null;
		this.bufferLock = new BufferLock(this, (byte) 0);
		this.reader = null;
		this.timeoutMs = 1000;
		this.buffer = new ByteQueue();
		if(withReader) {
			this.reader = new ReadTimeoutThread(this);
			this.reader.setName("input read timeout");
			this.reader.start();
		}
	}
	
	public final int getLength() {
		return this.length;
	}

	/**
	 * Only clears the open flag; the reader thread and queued chunks are left as they are.
	 */
	public final void close(boolean force) {
		this.open = false;
	}

	/**
	 * Returns without queuing when data is null or shorter than lenth.
	 */
	public final void write(byte[] data, int start, int lenth) {
		if(data == null || data.length < lenth) {
		    return;
		}
		
		synchronized(this.bufferLock) {
		    (this.buffer).enqueue(data, 0, lenth);
		}
	}
	
	public final byte[] read() {
		synchronized(this.buffer) {
		    return (this.buffer).dequeue();
		}
	}

	public final void reset(boolean force) {
		
	}
	
	boolean open;
    protected ByteQueue buffer;
    protected byte[] data;
    protected BufferLock bufferLock;
    private ReadTimeoutThread reader;
    protected int length;
	
	Integer timeoutMs;
}
