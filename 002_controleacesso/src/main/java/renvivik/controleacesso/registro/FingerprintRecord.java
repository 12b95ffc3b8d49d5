package renvivik.controleacesso.registro;

/**
 * Uma digital: o cartão a que pertence e o template lido do leitor biométrico.
 */
public class FingerprintRecord {

	public long cardNumber;

	public byte[] template;
}
