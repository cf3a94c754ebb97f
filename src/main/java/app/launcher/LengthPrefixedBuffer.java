package app.launcher;

import core.util.log.Logger;

public class LengthPrefixedBuffer {
    private int rawLength;
    private int totalLength;
    private int remaining;
    private byte[] rawBuffer = null;
    private byte[] payload = null;

    static {
        StringCodec.decode("");
    }
/*
Returns the length of the raw buffer.
 */
    public int getRawLength() {
        return this.rawLength;
    }
/*
Sets the payload and calculates the full length and the remaining length of it.
@param payload the received payload
 */
    public void setPayload(byte[] payload) {
        this.payload = payload;
        this.totalLength = this.parseBodyLength();
        this.remaining = this.totalLength - this.payload.length;
        Logger.log(StringCodec.decode(""), TextCodec.decode("") + this.totalLength + StringCodec.decode("") + this.payload.length + TextCodec.decode("") + this.remaining);
    }
/*
Returns the number of bytes left to read according to the length header.
 */
    public int getRemaining() {
        return this.remaining;
    }
/*
Sets the raw buffer holding the length header.
@param buffer the received header bytes
 */
    public void setRawBuffer(byte[] buffer) {
        this.rawBuffer = buffer;
        this.rawLength = this.rawBuffer.length;
    }
/*
Returns the payload (body of the message) without header.
 */
    public byte[] getPayload() {
        return this.payload;
    }
/*
Reads the length from the raw buffer and returns it minus the nine-character header.
 */
    public int parseBodyLength() {
        String oneStr = new String(this.rawBuffer);
        oneStr = oneStr.replaceAll(StringCodec.decode(""), "");

        int oneLen = Integer.valueOf(oneStr).intValue();
        int totalLen = oneLen - 9;

        Logger.log(TextCodec.decode(""), StringCodec.decode("") + oneLen + TextCodec.decode("") + totalLen);

        return totalLen;
    }
    /*
Returns the raw buffer.
 */
    public byte[] getRawBuffer() {
        return this.rawBuffer;
    }
}
