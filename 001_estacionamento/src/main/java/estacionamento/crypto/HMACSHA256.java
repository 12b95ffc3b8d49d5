package estacionamento.crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class HMACSHA256 {

	/**
	 * Calcula o HMAC-SHA256 dos dados com a chave informada
	 * 
	 * @param key
	 * @param data
	 * @return hmac de 32 bytes
	 */
	public static byte[] compute(byte[] key, byte[] data) {
		HMac hmac = new HMac(new SHA256Digest());
		hmac.init(new KeyParameter(key));
		hmac.update(data, 0, data.length);
		byte[] out = new byte[hmac.getMacSize()];
		hmac.doFinal(out, 0);
		return out;
	}
}
