/*
 * Unchecked error that ValidadorSelo raises when a seal cannot be decoded or checked.
 */
package estacionamento.exceptions;

public class ValidacaoException extends RuntimeException{

	public ValidacaoException(String message, Exception cause) {
		super(message, cause);
	}
	
}
