package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.Usuario;

/**
 * Resposta das verificações de cartão, senha e CPF: se já existe e, quando existe, o nome do
 * usuário principal que o usa e o código consultado.
 */
public class RetornoExistenciaDTO {

	private boolean existe;

	private String nome;

	private String codigocartao;

	private RetornoExistenciaDTO(boolean existe, String nome, String codigocartao) {
		this.existe = existe;
		this.nome = nome;
		this.codigocartao = codigocartao;
	}

	public static RetornoExistenciaDTO existe(Usuario usuario, String codigocartao) {
		return new RetornoExistenciaDTO(true, usuario.getNome(), codigocartao);
	}

	public static RetornoExistenciaDTO naoExiste() {
		return new RetornoExistenciaDTO(false, null, null);
	}

	public boolean isExiste() {
		return existe;
	}

	public String getNome() {
		return nome;
	}

	public String getCodigocartao() {
		return codigocartao;
	}
}
