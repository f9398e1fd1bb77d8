package org.ixsaro.socket;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.LinkedList;

/**
 * Represents a <tt>Collection<DatagramPacket></tt> that is
 * bounded by the value of the receive buffer size of the <tt>Socket</tt> or
 * <tt>DatagramSocket</tt> it represents.
 */
abstract class SocketReceiveBuffer
    extends LinkedList<DatagramPacket>
{
    /**
     * The receive buffer size to be used when it cannot be obtained from
     * {@link #getReceiveBufferSize()}.
     */
    private static final int DEFAULT_RECEIVE_BUFFER_SIZE = 1024 * 1024;

    /**
     * The <tt>long</tt> value to be used when serializing and deserializing
     * instances of the <tt>SocketReceiveBuffer</tt> class.
     */
    private static final long serialVersionUID = 2804762379509257652L;

    /**
     * The cached byte limit. It stays 0 until the first lookup and is refreshed periodically.
     */
    private int receiveBufferSize;

    /**
     * The sum of the bytes of the <tt>DatagramPacket</tt>s contained into the
     * <tt>Collection<DatagramPacket></tt>.
     */
    private int size;

    /**
     * Appends the specified packet to the end of this <tt>List</tt> and, if the
     * total number of bytes exceeds the receive buffer size, removes the oldest
     * packet.
     */
    @Override
    public boolean add(DatagramPacket p)
    {
        boolean ret = super.add(p);
        int pSize;

        // Null and zero-length packets are still stored but add nothing to the byte total.
        if (ret && (p != null) && ((pSize = p.getLength()) > 0))
        {
            size += pSize;
            // A lone packet is never evicted, even if it exceeds the limit.
            if (size() > 1)
            {
                int receiveBufferSize = this.receiveBufferSize;

                // The socket is queried again when no limit is cached yet, or whenever modCount,
                // which counts adds and removes, is a multiple of 1000.
                if ((receiveBufferSize <= 0) || ((modCount % 1000) == 0))
                {
                    try
                    {
                        receiveBufferSize = getReceiveBufferSize();
                    }
                    catch (SocketException ignored)
                    {
                    }
                    // A failed or non-positive lookup falls back to 1 MiB. Smaller sizes are
                    // doubled, so 65536 becomes 131072, and overflow from doubling also falls
                    // back.
                    if (receiveBufferSize <= 0)
                    {
                        receiveBufferSize = DEFAULT_RECEIVE_BUFFER_SIZE;
                    }
                    else if (receiveBufferSize < DEFAULT_RECEIVE_BUFFER_SIZE)
                    {
                        receiveBufferSize *= 2;
                        if (receiveBufferSize <= 0)
                            receiveBufferSize = DEFAULT_RECEIVE_BUFFER_SIZE;
                    }
                    this.receiveBufferSize = receiveBufferSize;
                }

                // Only the oldest packet is dropped per add, so the total can stay above the limit
                // after a large packet.
                if (size > receiveBufferSize)
                    remove(0);
            }
        }
        return ret;
    }

    /**
     * Gets the size of the receive buffer of the <tt>Socket</tt> or
     * <tt>DatagramSocket</tt> this <tt>Collection<DatagramPacket></tt> represents.
     *
     * @return the size of the receive buffer of the <tt>Socket</tt> or <tt>DatagramSocket</tt> this <tt>Collection<DatagramPacket></tt> represents
     * @throws SocketException if an error occurs during
     * retrieval of the size of the receive buffer of the <tt>Socket</tt> or
     * <tt>DatagramSocket</tt> this <tt>Collection<DatagramPacket></tt> represents
     */
    public abstract int getReceiveBufferSize()
        throws SocketException;

    /**
     * Removes the element at the specified position in this <tt>List</tt> and
     * subtracts its length from the tracked total size.
     */
    @Override
    public DatagramPacket remove(int index)
    {
        DatagramPacket p = super.remove(index);

        if (p != null)
        {
            int pSize = p.getLength();

            // The total is clamped at zero so it never goes negative.
            if ((pSize > 0) && ((size -= pSize) < 0))
                size = 0;
        }
        return p;
    }
}
