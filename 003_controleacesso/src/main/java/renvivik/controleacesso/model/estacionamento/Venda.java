/*
 * Maps a product sale to estacionamento_venda as the parent of its ItemVenda rows. The items
 * cascade every operation and orphans are removed, so saving or deleting a sale saves or deletes
 * its items, and an item taken out of the set is deleted at the next flush. Items load eagerly
 * with the sale, and Jackson writes them nested under it.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Venda de produtos registrada numa transação de caixa do tipo venda.
 */
@Entity
@Table(name = "estacionamento_venda")
@SequenceGenerator(name = "seq_estacionamento_venda", sequenceName = "estacionamento_venda_id_seq", allocationSize = 1)
public class Venda extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_venda")
	private Long id;

	/**
	 * ItemVenda owns the foreign key, so each item must point back at this sale.
	 */
	@OneToMany(mappedBy = "venda", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JsonManagedReference("venda")
	private Set<ItemVenda> itensVenda = new HashSet<>();

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the live set rather than a copy, so changes made through it are what gets persisted.
	 */
	public Set<ItemVenda> getItensVenda() {
		return itensVenda;
	}

	public void setItensVenda(Set<ItemVenda> itensVenda) {
		this.itensVenda = itensVenda;
	}
}
