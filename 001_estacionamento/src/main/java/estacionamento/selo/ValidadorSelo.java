/*
 * Reverses GeradorSelo. It decodes a seal given as 20 hex digits or as Base64, then decrypts the
 * first 8 bytes with XTEA under a key derived the same way. It checks the version nibble and the
 * two HMAC check bytes against its garage code, then unpacks the type, expiry, amounts and serial
 * into a ValorSelo. The password and garage code must equal those used at generation.
 */
package estacionamento.selo;

import estacionamento.crypto.HMACSHA256;
import estacionamento.crypto.PBKDF2;
import estacionamento.crypto.XTEA;
import estacionamento.exceptions.ValidacaoException;
import estacionamento.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class ValidadorSelo {
	private byte[] key;
	private static final byte VERSAO_SELO = 1; // versao do CODIGO do selo
	private int codigoGaragem = 0;

	public ValidadorSelo(String chave, int codigoGaragem) {
		this.codigoGaragem = codigoGaragem;

		key = PBKDF2.derivePassword(chave, 10000, 256);
	}

	public ValorSelo validar(String valorSelo) {
		try {
			String codigoSelo = "";
			byte[] dados = null;
			if (!valorSelo.isEmpty()) {
				// A ';' in the input is read as the Base64 character '/'.
				valorSelo = valorSelo.replaceAll(";", "/");
			}
	
			// Exactly 20 hex digits (10 bytes) are decoded as hex. Any other input has its line
			// breaks stripped and is decoded as Base64.
			if (valorSelo.length() == 20 && valorSelo.matches("[0-9A-Fa-f]+")) {
				dados = Hex.decode(valorSelo);
				codigoSelo = valorSelo;
			} else {
				valorSelo = valorSelo.replace("\n", "").replace("\r", "").trim();
				dados = Base64.decode(valorSelo);
	
				for (int i = 0; i < dados.length; i++) {
					// Pads each byte to two uppercase hex digits. For example, 0x0A gives "a" of
					// length 1, so "0" is prefixed to form "0A".
					codigoSelo += ("00".substring(Integer.toHexString((dados[i] & 0xFF)).length()) + Integer.toHexString((dados[i] & 0xFF)).toUpperCase());
				}
			}
	
			byte[] crypt = new byte[8];
			byte[] hash = new byte[2];
	
			// copia do bloco criptografado
			System.arraycopy(dados, 0, crypt, 0, 8);
			// copia do hash
			System.arraycopy(dados, 8, hash, 0, 2);
	
			// Decifra os dados
			XTEA xtea = new XTEA();
			xtea.init(key, true);
			byte[] decryptedBlock = xtea.crypt(dados, 0);
	
			// Calcula o hmac do bloco cifrado
			byte[] hmac = HMACSHA256.compute(key, crypt);
	
			// The top nibble of decrypted byte 0 must equal VERSAO_SELO.
			if (((decryptedBlock[0] >> 4) & 0xF) != VERSAO_SELO) {
				throw new ValidacaoException(String.format("Falha na descriptografia ou versão não suportada: %d", (decryptedBlock[0] >> 4) & 0xF), null);
			}
	
			// Encaixa o codigo de garagem no HASH
			byte checksum1 = (byte) (hmac[0] ^ (byte) ((codigoGaragem) & 0xFF));
			byte checksum2 = (byte) (hmac[1] ^ (byte) ((codigoGaragem>>8) & 0xFF));
	
			if (!(hash[0] == checksum1 && hash[1] == checksum2)) {
				// Recovers the garage code that produced the check bytes by XORing them with the
				// HMAC. For example, hmac[0]=0x5A and hash[0]=0x5B give low byte 0x01. This local
				// variable hides the field.
				int codigoGaragem = ((hmac[0] ^ hash[0]) & 0xFF) | (((hash[1] ^ hmac[1]) & 0xFF) << 8);
				throw new ValidacaoException(String.format("Falha na validação do selo %s (Hash=%02X%02X Hmac=%02X%02X CG=%d).", valorSelo, hash[0], hash[1], hmac[0], hmac[1], codigoGaragem), null);
			}
	
			ValorSelo v = new ValorSelo();
	
			v.setCodigoSelo(codigoSelo);
	
			v.setTipoDesconto(TipoDesconto.fromValor((byte) ((decryptedBlock[0] >> 2) & 0x3)));
	
			Date expiracao = null;
	
			// Rebuilds the 14-bit date from bits 0-1 of byte 0, all of byte 1 and the top nibble
			// of byte 2. Zero leaves expiracao null.
			int expiracaoInt = ((decryptedBlock[0] & 0x03) << 12) | ((decryptedBlock[1] & 0xFF) << 4) | ((decryptedBlock[2] >> 4) & 0x0F);
	
			if (expiracaoInt > 0) {
				expiracao = DateUtil.toData(expiracaoInt);
			}
	
			v.setExpiracao(expiracao);
	
			int valorInt = ((decryptedBlock[2] & 0xF) << 8) | (decryptedBlock[3] & 0xFF);
	
			if (v.getTipoDesconto() == TipoDesconto.PORCENTAGEM) {
				v.setValorDesconto(new BigDecimal(valorInt));
			} else if (v.getTipoDesconto() == TipoDesconto.VALOR) {
				// VALOR amounts are stored in tenths, so 123 becomes 12.3. The other kinds keep
				// the raw integer.
				v.setValorDesconto(new BigDecimal(valorInt).divide(new BigDecimal(10)));
			} else {
				v.setValorDesconto(new BigDecimal(valorInt));
			}
	
			int valorVendaInt = ((decryptedBlock[4] & 0xFF) << 4) | ((decryptedBlock[5] >> 4) & 0xF);
	
			// The sale value is always stored in tenths.
			v.setValorVenda(new BigDecimal(valorVendaInt).divide(new BigDecimal(10)));
			v.setSerial(((decryptedBlock[5] & 0xF) << 16) | ((decryptedBlock[6] & 0xFF) << 8) | (decryptedBlock[7] & 0xFF));
			// Stores this validator's own garage code, which the check bytes have just matched.
			v.setCodigoGaragem(codigoGaragem);
	
			return v;
		} catch (Exception e) {
			// Any failure, including input shorter than 10 bytes or the ValidacaoExceptions above,
			// is rethrown wrapped together with the cleaned input text.
			throw new ValidacaoException("Falha ao validar o selo: " + valorSelo, e);
		}
	}

}
