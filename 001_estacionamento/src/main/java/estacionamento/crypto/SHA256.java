package estacionamento.crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;

public class SHA256 {

	/**
	 * Calcula o SHA-256 dos dados
	 * 
	 * @param data
	 * @return digest de 32 bytes
	 */
	public static byte[] compute(byte[] data) {
		SHA256Digest digest = new SHA256Digest();
		digest.update(data, 0, data.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}
}
