/*
 * Buffers byte chunks in FIFO order on a ring of QueueNode objects linked both ways. The ring
 * starts at the pool size and grows by one node whenever a chunk arrives while it is full. enqueue
 * copies each chunk into the node at the write position. dequeue returns a whole chunk, while read
 * drains bytes across chunk boundaries and keeps a partial offset into the head node. The methods
 * that read or change the ring lock on the pool object.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;

public class ByteQueue {
	private LoggerUtils logger  = LoggerUtils.getInstance(ByteQueue.class);	
	private int writeIndex = 0;
	private int readIndex = 0;
	private int count = 0;
	private NodePool pool = new NodePool(this,8);
	private int readOffset = 0;
	private int bytesRead = 0;
	private QueueNode writeNode = new QueueNode(0);
	private QueueNode readNode = writeNode;
			
	public ByteQueue() {
		
		initNodes();
	}
	/**
	 * Inserts nodes 1 to size-1 after the current tail, then steps writeNode once more so it wraps
	 * back to node 0, the same node as readNode.
	 */
	private void initNodes() {
		int i = 0;
		writeNode.next = writeNode;
		writeNode.prev = writeNode;
		for (i = 1 ; i < pool.size ; i ++ ) {
			QueueNode node = new QueueNode(i); 
			node.next = writeNode.next;
			node.prev = writeNode;
			node.next.prev = node;
			writeNode.next = node;
			writeNode = node;
		}
		writeNode = writeNode.next;
	}
	public final void enqueue(byte[] bArr) 
	{
		enqueue(bArr, 0, bArr.length);
	}
	public final void enqueue(byte[] src,int sOff,int length) 
	{
		synchronized (this.pool) {
			QueueNode tW;
			// Equal indices mean the ring is either empty (count 0) or full, and only the full
			// case grows the ring.
			if ((this.readIndex != this.writeIndex) || (this.count <= 0)) {
				writeNode.copyFrom(src,sOff,length);
				writeNode = writeNode.next;
				this.writeIndex = (this.writeIndex + 1) % this.pool.size;
			} else {
				// ring is full: insert a new node before the write position
				tW = new QueueNode(writeNode,writeNode.prev);
				pool.size++;
				tW.copyFrom(src,sOff,length);
				// Linking the new node after writeNode.prev, the newest chunk, keeps FIFO order
				// because readNode equals writeNode and holds the oldest chunk; writeNode and
				// writeIndex stay put, so the next enqueue while full grows the ring again.
				tW.prev.next = tW ;
				writeNode.prev = tW; 
			}
			this.count++;
		}
	}
	public final byte[] dequeue() 
	{
		byte[] bArr;
		synchronized (this.pool) {
			if (this.count <= 0) 
			{
				return null;
			} else
			{
				// Only the bytes not yet taken by read are returned, so a node that read has
				// partly drained yields just its remainder.
				int i = this.readNode.length - this.readOffset;
				bArr = new byte[i];
				System.arraycopy(this.readNode.data, this.readOffset, bArr, 0, bArr.length);
				this.readNode = this.readNode.next;
				this.readIndex = (this.readIndex + 1) % this.pool.size;
				this.count--;
				this.readOffset = 0;
			}
		}
		return bArr;
	}
	public final int read(byte[] buffer) 
	{
		if (buffer == null) return -1;
		return readInto(buffer, 0, buffer.length);
	}
	private int readInto(byte[] dest,int startOffset ,int size) 
	{
		if ((dest == null) || (size > (dest.length - startOffset))) return -1;
		// bytesRead stays -1 until something is copied, so an empty queue or a size of 0 returns
		// -1.
		this.bytesRead = -1;
		int i = 0;
		synchronized (this.pool){
			i = size ;
			while (true){
				if ((this.count > 0) && (i > 0)){
					byte[] bArr = this.readNode.data;
					// Example: with chunks of 5 and 4 bytes and size 7, the first pass copies 5
					// and releases that node, and the second copies 2 and leaves readOffset at 2,
					// so 7 is returned.
					if ((this.readNode.length - this.readOffset) < i) i = this.readNode.length - this.readOffset;
					System.arraycopy(bArr, this.readOffset, dest, startOffset, i);
					this.readOffset = (this.readOffset + i);
					if (this.readOffset == this.readNode.length){
						this.readOffset = 0;
						this.count--;
						this.readIndex = (this.readIndex + 1) % this.pool.size;
						this.readNode = this.readNode.next;
					}
					if (this.bytesRead < 0) this.bytesRead = 0;
					this.bytesRead = (this.bytesRead + i);
					startOffset = (startOffset + i);
					i = size - this.bytesRead;
					continue;
				}
				i = this.bytesRead;
				break;
			}
		}
		return i;
	}
	public final int size() {
		synchronized (this.pool){
			return this.count;
		}
	}
}
