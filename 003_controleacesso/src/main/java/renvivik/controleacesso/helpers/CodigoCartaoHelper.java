package renvivik.controleacesso.helpers;

/**
 * Converte o que o operador digita no código gravado em codigocartao, que é o número decimal que
 * o dispositivo envia na leitura. Cartões e senhas ficam no mesmo espaço de códigos; os códigos
 * gerados pelo sistema usam as faixas 0x2000000 (digital de pânico) e 0x3000000 (id do usuário).
 */
public class CodigoCartaoHelper {

	private CodigoCartaoHelper() {
	}

	/**
	 * Código exibido no cartão → número do cartão: "0003093561" dá "3093561". Nulo ou vazio volta
	 * como veio; texto que não é número lança NumberFormatException.
	 */
	public static String convert(String codigoExibicao) {
		return converterNumero(codigoExibicao);
	}

	/**
	 * Senha digitada no teclado → código: "01234" dá "1234", o mesmo código de um cartão 1234.
	 */
	public static String converterSenha(String senha) {
		return converterNumero(senha);
	}

	private static String converterNumero(String digitos) {
		if (digitos == null || digitos.trim().isEmpty()) {
			return digitos;
		}
		return Long.toString(Long.parseLong(digitos.trim()));
	}
}
