/*
 * Maps a product sold at the till to estacionamento_produto, with an id from its own sequence, a
 * flag for whether stock is tracked and the current stock quantity. It extends ModelNaoDeletavel
 * and carries @Auditavel. The class only holds these values, and no method here changes estoque.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Produto vendido no caixa. Quando controlarEstoque é verdadeiro, cada venda baixa o estoque.
 */
@Entity
@Table(name = "estacionamento_produto")
@SequenceGenerator(name = "seq_estacionamento_produto", sequenceName = "estacionamento_produto_id_seq", allocationSize = 1)
@Auditavel
public class Produto extends ModelNaoDeletavel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_produto")
	private Long id;

	/**
	 * A Boolean wrapper: a null column loads as null, and unboxing that in a condition throws
	 * NullPointerException, so the false default covers only newly built objects.
	 */
	private Boolean controlarEstoque = false;

	private BigDecimal estoque = BigDecimal.ZERO;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getControlarEstoque() {
		return controlarEstoque;
	}

	public void setControlarEstoque(Boolean controlarEstoque) {
		this.controlarEstoque = controlarEstoque;
	}

	public BigDecimal getEstoque() {
		return estoque;
	}

	public void setEstoque(BigDecimal estoque) {
		this.estoque = estoque;
	}
}
