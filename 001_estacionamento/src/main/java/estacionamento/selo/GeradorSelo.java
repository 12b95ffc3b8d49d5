/*
 * Packs a parking discount seal into one 8-byte block and encrypts it with XTEA under a PBKDF2 key
 * derived once in the constructor. Two HMAC bytes, mixed with the garage code, are appended to the
 * encrypted block. The block is an instance field shared by gerar calls, and each call rewrites
 * every byte of it. The result holds the Base64 and the uppercase hex forms of the same bytes.
 */
package estacionamento.selo;

import estacionamento.crypto.HMACSHA256;
import estacionamento.crypto.PBKDF2;
import estacionamento.crypto.XTEA;
import estacionamento.exceptions.GeracaoException;
import estacionamento.util.DateUtil;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class GeradorSelo {
	private byte[] dados = new byte[8];
	private byte[] key;
	private static final byte VERSAO_SELO = 1; // versao do CODIGO do selo
	private int codigoGaragem = 0;

	public GeradorSelo(int codigoGaragem, String chave) {
		//Cabecalho inicial fixo: versao do selo nos 4 bits superiores
		dados[0] = (VERSAO_SELO << 4);
		this.codigoGaragem = codigoGaragem;

		key = PBKDF2.derivePassword(chave, 10000, 256);
	}

	public Selo gerar(TipoDesconto tipo, Date expiracao, BigDecimal valorDesconto, BigDecimal valorVenda, int serial) {
		int pos = 0;

		try {
			// Reinicia o cabecalho a cada selo gerado
			dados[0] = (VERSAO_SELO << 4);

			// Tipo do desconto
			dados[0] |= (byte) ((tipo.getValor() << 2) & 0x0C);

			// vencimento
			if (expiracao == null) {
				// ValidadorSelo reads zero in all 14 date bits as no expiry.
				dados[0] &= ~(0x03);
				dados[1] = 0;
				dados[2] = 0;
			} else {
				// The 14-bit date is split into three parts: bits 12-13 go into byte 0, bits 4-11
				// into byte 1, and bits 0-3 into the top nibble of byte 2. Any higher bits are
				// dropped.
				int data = DateUtil.fromDate(expiracao);
				// 14 bits da data
				dados[0] |= (byte) ((data >> 12) & 0x03);
				dados[1] = (byte) ((data >> 4) & 0xFF);
				dados[2] = (byte) ((data & 0xF) << 4);
			}
	
			int valorDescontoInt = 0;
	
			if (tipo != TipoDesconto.VALOR) {
				// Non-VALOR amounts are whole numbers. intValue drops the fraction, and 4096 or
				// more is rejected because 12 bits hold only 0 to 4095.
				if (valorDesconto.intValue() >= Math.pow(2, 12)) {
					throw new InvalidParameterException("O valor informado para geração excede o tamanho máximo suportado.");
				} else {
					valorDescontoInt = valorDesconto.intValue();
				}
			}
	
			if (tipo == TipoDesconto.VALOR) {
				valorDescontoInt = decimalToInt12(valorDesconto);
			}
	
			int valorVendaInt = decimalToInt12(valorVenda);
	
			// Valor para desconto
			dados[2] |= (byte) ((valorDescontoInt >> 8) & 0xF);
			// The 12-bit discount fills the low nibble of byte 2 and all of byte 3.
			dados[3] = (byte) (valorDescontoInt & 0xFF);
			pos = 4;
			// Valor de venda
			dados[pos++] = (byte) ((valorVendaInt >> 4) & 0xFF);
			// The sale value takes byte 4 and the top nibble of byte 5, leaving the low nibble for
			// serial bits 16-19.
			dados[pos++] = (byte) ((valorVendaInt & 0xF) << 4);
			// Serial (20 bits)
			dados[5] |= (byte) ((serial >> 16) & 0xF);
			// Only 20 bits of the serial are kept: 4 in byte 5 and 8 each in bytes 6 and 7.
			dados[6] = (byte) ((serial >> 8) & 0xFF);
			dados[7] = (byte) (serial & 0xFF);
	
			// Cifra os dados
			XTEA xtea = new XTEA();
			xtea.init(key, false);
			byte[] encryptedData = xtea.crypt(dados, 0);
	
			// Gera o hash
			byte[] hmac = HMACSHA256.compute(key, encryptedData);
			// Encaixa o codigo de garagem no HASH
			hmac[0] ^= (byte) ((codigoGaragem) & 0xFF);
			// Only the low 16 bits of codigoGaragem are XORed into the first two HMAC bytes, so a
			// validator must use the same garage code to match.
			hmac[1] ^= (byte) ((codigoGaragem>>8) & 0xFF);
	
			byte[] out = new byte[encryptedData.length + 2];
			System.arraycopy(encryptedData, 0, out, 0, encryptedData.length);
			System.arraycopy(hmac, 0, out, encryptedData.length, 2);
	
			String seloBase64 = new String(Base64.encode(out), "ISO-8859-1");
			String seloHex = new String(Hex.encode(out)).toUpperCase();
	
			return new Selo(seloBase64,seloHex);
		} catch (Exception e) {
			// Every failure, including an out-of-range value, surfaces as GeracaoException naming
			// the serial.
			throw new GeracaoException("Falha ao gerar o selo: " + serial, e);
		}
	}

	/**
	 * Scales a money value to tenths and truncates it. For example, 12.35 gives 123.5 and then
	 * 123, while 409.6 gives 4096 and is rejected.
	 */
	private int decimalToInt12(BigDecimal valor) {
		BigDecimal valor100 = valor.multiply(new BigDecimal(100));
		BigDecimal valor100div10 = valor100.divide(new BigDecimal(10));
		if(valor100div10.intValue() >= Math.pow(2, 12)) {
			throw new InvalidParameterException("O valor informado para geração excede o tamanho máximo suportado.");
		}
		return valor100div10.intValue();
	}
}
