package renvivik.controleacesso.helpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * URLs de dados (RFC 2397), por exemplo "data:image/png;base64,iVBORw0...".
 */
public class DataUrls {

	private static final String PREFIXO = "data:";

	/**
	 * Conteúdo e tipo de uma URL de dados. Sem tipo na URL, o tipo é text/plain.
	 */
	public static class DataUrl {
		public byte[] data;
		public String contentType;
	}

	public static boolean isDataUrl(String texto) {
		return texto != null && texto.regionMatches(true, 0, PREFIXO, 0, PREFIXO.length()) && texto.indexOf(',') > 0;
	}

	/**
	 * Com ";base64" o conteúdo é decodificado de Base64; sem ele, os escapes %XX são decodificados.
	 */
	public static DataUrl parseDataUrl(String texto) {
		if (!isDataUrl(texto)) {
			throw new IllegalArgumentException("Não é uma URL de dados.");
		}
		int virgula = texto.indexOf(',');
		String cabecalho = texto.substring(PREFIXO.length(), virgula);
		String conteudo = texto.substring(virgula + 1);

		boolean base64 = cabecalho.toLowerCase().endsWith(";base64");
		if (base64) {
			cabecalho = cabecalho.substring(0, cabecalho.length() - ";base64".length());
		}

		DataUrl dataUrl = new DataUrl();
		int pontoEVirgula = cabecalho.indexOf(';');
		dataUrl.contentType = pontoEVirgula >= 0 ? cabecalho.substring(0, pontoEVirgula) : cabecalho;
		if (dataUrl.contentType.isEmpty()) {
			dataUrl.contentType = "text/plain";
		}
		if (base64) {
			dataUrl.data = Base64Codec.decode(conteudo);
		} else {
			dataUrl.data = URLDecoder.decode(conteudo.replace("+", "%2B"), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
		}
		return dataUrl;
	}
}
