package renvivik.controleacesso.helpers.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Cifra simétrica AES (chave de 16, 24 ou 32 bytes) com preenchimento PKCS7.
 */
public class CipherHelper {

	/**
	 * Decifra os dados com a chave informada. Dados que não foram cifrados com essa chave falham
	 * com InvalidCipherTextException.
	 */
	public static byte[] decrypt(byte[] dados, byte[] chave) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cifra = new PaddedBufferedBlockCipher(new AESEngine());
		cifra.init(false, new KeyParameter(chave));
		byte[] saida = new byte[cifra.getOutputSize(dados.length)];
		int tamanho = cifra.processBytes(dados, 0, dados.length, saida, 0);
		tamanho += cifra.doFinal(saida, tamanho);
		byte[] resultado = new byte[tamanho];
		System.arraycopy(saida, 0, resultado, 0, tamanho);
		return resultado;
	}
}
