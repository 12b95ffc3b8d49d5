package renvivik.controleacesso.helpers.crypto;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.signers.DSASigner;

/**
 * Assinatura DSA sobre o SHA-256 dos dados, com a assinatura codificada em DER como a sequência
 * (r, s). Só a verificação é feita aqui, com a chave pública; a privada não é usada e pode ser
 * null.
 */
public class DsaSigner {

	private final DSAPublicKeyParameters chavePublica;

	public DsaSigner(DSAPublicKeyParameters chavePublica, DSAPrivateKeyParameters chavePrivada) {
		this.chavePublica = chavePublica;
	}

	/**
	 * true somente se a assinatura corresponde aos dados e à chave pública.
	 */
	public boolean verify(byte[] assinatura, byte[] dados) throws IOException {
		ASN1Sequence seq = ASN1Sequence.getInstance(assinatura);
		if (seq.size() != 2) {
			return false;
		}
		SHA256Digest digest = new SHA256Digest();
		digest.update(dados, 0, dados.length);
		byte[] resumo = new byte[digest.getDigestSize()];
		digest.doFinal(resumo, 0);

		DSASigner dsa = new DSASigner();
		dsa.init(false, chavePublica);
		return dsa.verifySignature(resumo,
				ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
	}
}
