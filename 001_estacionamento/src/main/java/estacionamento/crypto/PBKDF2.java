/*
 * Derives a fixed-length key from a password with PBKDF2 through Bouncy Castle's PKCS5S2
 * generator. The seal generator and validator both call it with 10000 iterations and 256 bits.
 */
package estacionamento.crypto;

import java.nio.charset.Charset;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public class PBKDF2 {

	/**
	 * PBKDF2 implementation to generate a key
	 * 
	 * @param password
	 * @param iterations
	 * @param len
	 * @return key
	 */
	public static byte[] derivePassword(String password, int iterations, int len) {

		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();
		byte[] salt = new byte[32];
		// The salt is the first 32 bytes of SHA256.compute over the password's ISO-8859-1 bytes,
		// not a random value.
		System.arraycopy(SHA256.compute(password.getBytes(Charset.forName("ISO-8859-1"))), 0, salt, 0, 32);
		gen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password.toCharArray()), salt, iterations);
		// This generator takes len in bits, so 256 gives a 32-byte key.
		byte[] derivedKey = ((KeyParameter) gen.generateDerivedParameters(len)).getKey();

		return derivedKey;

	}
}
