package renvivik.controleacesso.exception;

/**
 * O dispositivo recusou a senha. Não verificada, pois também é lançada de dentro de Runnable.run.
 */
public class AuthException extends RuntimeException {

	public AuthException() {
		super("Falha na autenticação do dispositivo.");
	}
}
