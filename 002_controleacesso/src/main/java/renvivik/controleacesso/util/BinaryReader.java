package renvivik.controleacesso.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Leitura e escrita de inteiros sem sinal. Com littleEndian o byte menos significativo vem
 * primeiro (ordem das controladoras); sem ele, a ordem de rede.
 */
public class BinaryReader {

	public static int readUnsignedByte(DataInputStream in) throws IOException {
		return in.readUnsignedByte();
	}

	public static int readUnsignedShort(DataInputStream in, boolean littleEndian) throws IOException {
		int valor = in.readUnsignedShort();
		return littleEndian ? Integer.reverseBytes(valor) >>> 16 : valor;
	}

	public static long readUnsignedInt(DataInputStream in, boolean littleEndian) throws IOException {
		int valor = in.readInt();
		return (littleEndian ? Integer.reverseBytes(valor) : valor) & 0xFFFFFFFFL;
	}

	public static void writeShort(DataOutputStream out, int valor, boolean littleEndian) throws IOException {
		out.writeShort(littleEndian ? Integer.reverseBytes(valor) >>> 16 : valor);
	}

	public static void writeInt(DataOutputStream out, int valor, boolean littleEndian) throws IOException {
		out.writeInt(littleEndian ? Integer.reverseBytes(valor) : valor);
	}
}
