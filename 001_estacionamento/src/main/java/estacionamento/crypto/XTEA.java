package estacionamento.crypto;

import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class XTEA {
	private XTEAEngine engine = new XTEAEngine();

	/**
	 * Inicializa a cifra com os 16 primeiros bytes da chave
	 * 
	 * @param key
	 * @param decrypt true para decifrar, false para cifrar
	 */
	public void init(byte[] key, boolean decrypt) {
		engine.init(!decrypt, new KeyParameter(key, 0, 16));
	}

	/**
	 * Cifra ou decifra o bloco de 8 bytes a partir de offset
	 * 
	 * @param data
	 * @param offset
	 * @return novo bloco de 8 bytes
	 */
	public byte[] crypt(byte[] data, int offset) {
		byte[] out = new byte[engine.getBlockSize()];
		engine.processBlock(data, offset, out, 0);
		return out;
	}
}
