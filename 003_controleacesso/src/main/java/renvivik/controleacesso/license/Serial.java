/*
 * JNA binding, loaded once into INSTANCE, to a native library with one call, get_serial, taking a
 * byte buffer, an IntByReference and an index.
 */
package renvivik.controleacesso.license;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public interface Serial extends Library {
	
	Serial INSTANCE =  (Serial)Native.loadLibrary("ctx_serial", Serial.class);
	public int get_serial(byte[] output, IntByReference in_out, int index);

}
