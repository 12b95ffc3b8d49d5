/*
 * Carries, for one code, the damage notes, a flag telling whether damage was marked, and the
 * address of the marked image.
 */
package renvivik.controleacesso.dto;

/**
 * Avarias de um usuário avulso: observações e o endereço da imagem com as marcas.
 */
public class AvariasDTO {

	private String codigo;
	private String observacoes;
	/**
	 * A primitive flag, so it reads false when never set rather than null.
	 */
	private boolean possuiIndicacaoAvarias;
	private String urlAvarias;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public boolean isPossuiIndicacaoAvarias() {
		return possuiIndicacaoAvarias;
	}

	public void setPossuiIndicacaoAvarias(boolean possuiIndicacaoAvarias) {
		this.possuiIndicacaoAvarias = possuiIndicacaoAvarias;
	}

	public String getUrlAvarias() {
		return urlAvarias;
	}

	public void setUrlAvarias(String urlAvarias) {
		this.urlAvarias = urlAvarias;
	}
}
