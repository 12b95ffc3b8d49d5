package renvivik.controleacesso.responses;

import java.util.List;

/**
 * Resposta com uma lista de registros e o total de registros da consulta (para paginação).
 */
public class ServiceResponseList<T> extends ServiceResponse {

	private List<T> dados;
	private Long totalCount;

	public List<T> getDados() {
		return dados;
	}

	@SuppressWarnings("unchecked")
	public void setDados(List<? extends T> dados) {
		this.dados = (List<T>) dados;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
