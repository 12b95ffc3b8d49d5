/*
 * Packs a w by h grid of booleans into a byte array with one bit per cell, in row-major order and
 * lowest bit first.
 */
package renvivik.controleacesso.helpers.bitmap;

public class BitMatrix {

    private byte[] bits = null;
    private int width = 0;

	public BitMatrix(int w, int h) {
		int size = w * h;
		this.width = w;
		// Rounds up to whole bytes: a 5 by 3 grid has 15 cells and needs 2 bytes.
		bits = new byte[size/8 + (size%8 == 0 ? 0 : 1)];
	}

	public boolean getBit(int x, int y) {
		int pos = y * width + x;
		return (bits[pos/8] & (1 << (pos%8))) != 0;
	}

	public void setBit(int x, int y, boolean b) {
		int pos = y * width + x;
		byte b8 = bits[pos/8];
		byte posBit = (byte) (1 << pos%8);
		if (b) {
			b8 |= posBit;
		}
		else
			b8 &= 255 - posBit;
		bits[pos/8] = b8;
	}

	public byte[] getBits(){
		return bits;
	}

	public void setBits(byte[] data){
		bits = data;
	}
}
