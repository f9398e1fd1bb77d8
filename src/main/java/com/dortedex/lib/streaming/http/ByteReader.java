/*
 * Sequential big-endian reader over a byte array, used to walk length-prefixed fields.
 */
package com.dortedex.lib.streaming.http;

public class ByteReader {
    private byte[] data;
    private int position;
    private int limit;

    public ByteReader(byte[] data)
    {
        this.data = data;
        this.limit = data.length;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The position may equal limit but not exceed it, and skipBytes relies on this throw to reject
     * lengths that run past the data.
     */
    public void setPosition(int position) throws IllegalArgumentException{
        if ((position < 0) | (position > limit)) {
            throw new IllegalArgumentException();
        }
        this.position = position;
    }

    public boolean hasMoreData() {
        return position < limit;
    }

    public void skipBytes(int n){
        setPosition(position + n);
    }

    /**
     * Reads do not check limit, so reading past the end throws ArrayIndexOutOfBoundsException,
     * which callers catch.
     */
    public int readUnsignedByte(){
        return (data[position++] & 0xFF);
    }
    public int readUnsignedShort() {
        return (data[position++] & 0xFF)<<8 | (data[position++]&0xFF);
    }

    public int readUnsignedWord() {
        return (readUnsignedShort() << 16) + readUnsignedShort();
    }

}
