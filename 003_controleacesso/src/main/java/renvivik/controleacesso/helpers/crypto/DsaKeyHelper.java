package renvivik.controleacesso.helpers.crypto;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

/**
 * Leitura de chaves DSA codificadas em DER.
 */
public class DsaKeyHelper {

	/**
	 * Decodifica uma chave pública DSA gravada como a sequência DER de inteiros (p, q, g, y).
	 */
	public static DSAPublicKeyParameters decodePublicKey(byte[] chave) throws IOException {
		ASN1Sequence seq = ASN1Sequence.getInstance(chave);
		if (seq.size() != 4) {
			throw new IOException("Chave pública DSA inválida.");
		}
		DSAParameters parametros = new DSAParameters(
				ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(2)).getValue());
		return new DSAPublicKeyParameters(ASN1Integer.getInstance(seq.getObjectAt(3)).getValue(), parametros);
	}
}
