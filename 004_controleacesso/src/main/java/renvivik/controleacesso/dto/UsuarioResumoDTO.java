/*
 * Copies the fields of a user that the status summary shows into a DTO built for JSON output.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.Usuario;

import java.util.Date;

/**
 * Dados principais de um usuário para o resumo do seu estado. Sem usuário, todos os campos ficam
 * nulos.
 */
public class UsuarioResumoDTO {

	private Long id;
	private String nome;
	private String tipo;
	private String codigocartaoexibicao;
	/**
	 * A Boolean wrapper, so a missing user gives null here instead of false.
	 */
	private Boolean ativo;
	private Date dataexpiracao;

	/**
	 * Each field is copied only when u is non-null, so passing null is allowed.
	 */
	public UsuarioResumoDTO(Usuario u) {
		if (u != null) {
			this.id = u.getId();
			this.nome = u.getNome();
			this.tipo = u.getTipo();
			this.codigocartaoexibicao = u.getCodigocartaoexibicao();
			this.ativo = u.isAtivo();
			this.dataexpiracao = u.getDataexpiracao();
		}
	}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getTipo() {
		return tipo;
	}

	public String getCodigocartaoexibicao() {
		return codigocartaoexibicao;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public Date getDataexpiracao() {
		return dataexpiracao;
	}
}
