/*
 * Value object with no id of its own: its six fields become columns of whatever entity embeds it,
 * and they are read and written with that row. Values come in through either the six-argument
 * constructor or the setters.
 */
package renvivik.controleacesso.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Destino de um visitante no momento do acesso, gravado junto ao registro em log_acessos. É
 * montado pela consulta de VisitanteDAO a partir dos campos do visitante.
 */
@Embeddable
public class Destino implements Serializable {

	private static final long serialVersionUID = 1L;

	private String destino;

	private String setor;

	private String andar;

	private String quadra;

	private String lote;

	/**
	 * Stored as a bare id in column id_responsavel rather than as a relation. The embedding row
	 * keeps only the number, and loading it never joins to another table for the responsible user.
	 */
	@Column(name = "id_responsavel")
	private Long idResponsavel;

	/**
	 * JPA needs this no-argument constructor to rebuild the value when it loads a row.
	 */
	public Destino() {
	}

	/**
	 * Five of the six arguments are Strings, so swapping two of them, such as andar and quadra,
	 * still compiles and stores each value in the other's column.
	 */
	public Destino(String destino, String setor, String andar, String quadra, String lote, Long idResponsavel) {
		this.destino = destino;
		this.setor = setor;
		this.andar = andar;
		this.quadra = quadra;
		this.lote = lote;
		this.idResponsavel = idResponsavel;
	}

	public String getDestino() {
		return destino;
	}

	public void setDestino(String destino) {
		this.destino = destino;
	}

	public String getSetor() {
		return setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getAndar() {
		return andar;
	}

	public void setAndar(String andar) {
		this.andar = andar;
	}

	public String getQuadra() {
		return quadra;
	}

	public void setQuadra(String quadra) {
		this.quadra = quadra;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public Long getIdResponsavel() {
		return idResponsavel;
	}

	public void setIdResponsavel(Long idResponsavel) {
		this.idResponsavel = idResponsavel;
	}
}
