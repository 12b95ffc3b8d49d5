package renvivik.controleacesso.responses;

/**
 * Resposta com um único registro.
 */
public class ServiceResponseUnique<T> extends ServiceResponse {

	private T dados;

	public T getDados() {
		return dados;
	}

	public void setDados(T dados) {
		this.dados = dados;
	}
}
