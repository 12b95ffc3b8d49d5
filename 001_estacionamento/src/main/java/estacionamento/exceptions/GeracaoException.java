/*
 * Unchecked wrapper that GeradorSelo throws for any seal generation failure.
 */
package estacionamento.exceptions;

public class GeracaoException extends RuntimeException {

	public GeracaoException(String message, Exception cause) {
		super(message, cause);
	}

}
