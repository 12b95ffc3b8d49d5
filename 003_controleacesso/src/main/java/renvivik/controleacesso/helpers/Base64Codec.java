/*
 * Encodes to single-line standard Base64. Decodes with the MIME decoder, which skips line breaks
 * and any other characters outside the Base64 alphabet.
 */
package renvivik.controleacesso.helpers;

import java.util.Base64;

/**
 * Codificação Base64 padrão (RFC 4648, com preenchimento).
 */
public class Base64Codec {

	public static String encode(byte[] dados) {
		return Base64.getEncoder().encodeToString(dados);
	}

	public static byte[] decode(String texto) {
		return Base64.getMimeDecoder().decode(texto);
	}
}
