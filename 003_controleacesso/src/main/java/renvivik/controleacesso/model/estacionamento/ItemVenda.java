/*
 * Persists how much of one Produto went into one Venda, as a row of estacionamento_item_venda.
 * This side owns the id_venda foreign key that Venda.itensVenda is mapped by. The product link in
 * id_produto loads eagerly and cascades only REFRESH, so the product must already be stored.
 * Jackson skips the venda field when writing JSON, which leaves the sale to serialize its items.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Quantidade de um produto numa venda.
 */
@Entity
@Table(name = "estacionamento_item_venda")
@SequenceGenerator(name = "seq_estacionamento_item_venda", sequenceName = "estacionamento_item_venda_id_seq", allocationSize = 1)
public class ItemVenda extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_item_venda")
	private Long id;

	/**
	 * id_venda is written only from this field, so an item that is added to a sale's set without
	 * setVenda is saved with no sale link.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_venda")
	@JsonBackReference("venda")
	private Venda venda;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_produto")
	private Produto produto;

	private BigDecimal quantidade;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Venda getVenda() {
		return venda;
	}

	public void setVenda(Venda venda) {
		this.venda = venda;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}
}
