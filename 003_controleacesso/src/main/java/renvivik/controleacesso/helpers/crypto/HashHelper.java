package renvivik.controleacesso.helpers.crypto;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * Resumos criptográficos de textos.
 */
public class HashHelper {

	/**
	 * SHA-256 dos bytes UTF-8 do texto (32 bytes).
	 */
	public static byte[] sha256(String texto) {
		byte[] dados = texto.getBytes(StandardCharsets.UTF_8);
		SHA256Digest digest = new SHA256Digest();
		digest.update(dados, 0, dados.length);
		byte[] resumo = new byte[digest.getDigestSize()];
		digest.doFinal(resumo, 0);
		return resumo;
	}
}
