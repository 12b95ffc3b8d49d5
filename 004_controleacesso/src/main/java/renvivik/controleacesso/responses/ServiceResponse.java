package renvivik.controleacesso.responses;

/**
 * Resposta dos serviços REST: indica sucesso, a mensagem para o usuário e o código de erro
 * (message.Messages) quando houver.
 */
public class ServiceResponse {

	private boolean success;
	private String message;
	private int errorCode;

	public ServiceResponse() {
	}

	public ServiceResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
