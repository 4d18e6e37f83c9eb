/*
 * Holds one queued chunk and its ring links. copyFrom reuses the existing array when it is large
 * enough, and length tracks the chunk size rather than data.length.
 */
package unnamed;

import java.util.Arrays;

public class QueueNode 
{
    QueueNode next = null;
    QueueNode prev = null;
    byte[] data = null;
    int length = 0;

    public QueueNode()
    {
    }
    /**
     * The value argument is ignored.
     */
    public QueueNode(int value) {
    	
    }
    public QueueNode(QueueNode next,QueueNode prev ) {
    	this.next = next;
    	this.prev = prev;
    }
    public final boolean copyFrom(byte[] source, int offset, int length) 
    {
        // On failure the node's data and length are left unchanged.
        if (source == null || (length > source.length - offset)) 
        {
            return false;
        }

        this.length = length;
        
        if (this.data == null || this.data.length < this.length)
        {
            this.data = new byte[this.length];
        }

        System.arraycopy(source, offset, this.data, 0, this.length);
        // When a larger array is reused, the bytes past length are cleared.
        Arrays.fill(this.data, this.length, this.data.length, (byte) 0);
        return true;
	}
}
