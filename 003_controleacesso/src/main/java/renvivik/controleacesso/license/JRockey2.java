/*
 * JNA binding, loaded once into INSTANCE, to a native library whose find, open, read and close
 * calls are used by LicenseReader.
 */
package renvivik.controleacesso.license;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface JRockey2 extends Library {

	JRockey2 INSTANCE = (JRockey2)Native.loadLibrary("rockey2", JRockey2.class);
	public int RY2_Find();
	public int RY2_Open(int openType ,int deviceInode, int[] deviceHandle);
	public int RY2_Close(int deviceHandle);
	public int RY2_Read(int deviceHandle, int address, byte[] rockeyBuffer);
	
}
