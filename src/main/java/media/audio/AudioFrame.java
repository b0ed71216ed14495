/*
 * Holds one audio frame as a byte array plus the count of valid bytes; setFrame keeps the caller's
 * array without copying it.
 */
package media.audio;

public class AudioFrame {

    private byte[] data;
    private int length;

    public byte[] getData() {

        return data;
    }

    public int getLength() {
        return length;
    }

    public void setFrame(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }


}
