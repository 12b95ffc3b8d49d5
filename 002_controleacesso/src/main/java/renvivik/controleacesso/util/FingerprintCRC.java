package renvivik.controleacesso.util;

/**
 * CRC do template de digital enviado às controladoras biométricas: CRC-16/CCITT (polinômio 0x1021,
 * valor inicial 0xFFFF), em 2 bytes com o menos significativo primeiro. Com o template de 940
 * bytes o registro fica com os 942 bytes que a controladora espera.
 */
public class FingerprintCRC {

	public static byte[] calculate(byte[] template) {
		int crc = 0xFFFF;
		for (byte b : template) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return new byte[] { (byte) crc, (byte) (crc >>> 8) };
	}
}
