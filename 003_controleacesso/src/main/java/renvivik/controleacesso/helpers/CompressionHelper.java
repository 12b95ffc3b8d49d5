package renvivik.controleacesso.helpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Descompactação de dados no formato GZIP (o mesmo que GeradorRPS grava).
 */
public class CompressionHelper {

	public static byte[] decompress(byte[] dados) throws IOException {
		try (InputStream entrada = new GZIPInputStream(new ByteArrayInputStream(dados))) {
			return entrada.readAllBytes();
		}
	}
}
