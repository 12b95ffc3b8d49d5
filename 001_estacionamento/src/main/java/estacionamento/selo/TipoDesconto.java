/*
 * Discount kinds whose 2-bit codes sit in bits 2-3 of a seal's first byte. getValor gives the code
 * during generation, and fromValor(byte) maps it back during validation.
 */
package estacionamento.selo;

/**
 * Tipos de desconto
 */
public enum TipoDesconto {
	PERMANENCIA_INICIAL(0), 
	PERMANENCIA_FINAL(1), 
	PORCENTAGEM(2), 
	VALOR(3);

	private int valor;

	TipoDesconto(int valor) {
		this.valor = valor;
	}

	public int getValor() {
		return valor;
	}

	public static TipoDesconto fromValor(byte v) {
		switch (v) {
		case 0:
			return PERMANENCIA_INICIAL;
		case 1:
			return PERMANENCIA_FINAL;
		case 2:
			return PORCENTAGEM;
		case 3:
			return VALOR;
		default:
			throw new IllegalArgumentException("Tipo de desconto " + v + " não suportado");
		}
	}
	
	/**
	 * Matches exact, case-sensitive constant names; a null v throws NullPointerException.
	 */
	public static TipoDesconto fromValor(String v) {
		if (v.equals("PERMANENCIA_INICIAL")) {
			return PERMANENCIA_INICIAL;
		}
		if (v.equals("PERMANENCIA_FINAL")) {
			return PERMANENCIA_FINAL;
		}
		if (v.equals("PORCENTAGEM")) {
			return PORCENTAGEM;
		}
		if (v.equals("VALOR")) {
			return VALOR;
		}
		throw new IllegalArgumentException("Tipo de desconto " + v + " não suportado");
	}
}
