/*
 * Entity for a card kept in table cartoes, holding two code strings and a sequence-generated id.
 * The second-level cache may serve it instead of the database.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Cartão pré-cadastrado: o código exibido e o código gravado, como nos usuários.
 */
@Entity
@Table(name = "cartoes")
@SequenceGenerator(name = "seq_cartoes", sequenceName = "cartoes_id_seq", allocationSize = 1)
@Cacheable(true)
public class Cartao extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first persist. With allocationSize 1, each insert fetches the next value of
	 * cartoes_id_seq rather than taking ids from a preallocated block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_cartoes")
	private Long id;

	/**
	 * The two codes are separate columns, and nothing here derives one from the other, so changing
	 * one leaves the other as it was.
	 */
	private String codigocartao;

	private String codigocartaoexibicao;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigocartao() {
		return codigocartao;
	}

	public void setCodigocartao(String codigocartao) {
		this.codigocartao = codigocartao;
	}

	public String getCodigocartaoexibicao() {
		return codigocartaoexibicao;
	}

	public void setCodigocartaoexibicao(String codigocartaoexibicao) {
		this.codigocartaoexibicao = codigocartaoexibicao;
	}
}
