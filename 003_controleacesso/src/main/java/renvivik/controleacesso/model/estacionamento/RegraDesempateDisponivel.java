/*
 * Cacheable persisted entity naming a tie-breaking rule and the class that implements it, with
 * both text fields validated as present and at most 255 characters.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.estacionamento.politicas.PoliticaPadrao;
import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "estacionamento_regra_desempate")
@SequenceGenerator(name = "seq_estacionamento_regra_desempate", sequenceName = "estacionamento_regra_desempate_id_seq", allocationSize = 1)
@Cacheable(true)
public class RegraDesempateDisponivel extends BaseModel {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_regra_desempate")
	private Long id;
	
	@NotNull(message = "É necessário preencher o campo nome.")
	@Size(max = 255)
	private String nome;
	
	/**
	 * Fully qualified class name, in the same form as the default supplied by getClasse.
	 */
	@NotNull(message = "É necessário preencher a classe")
	@Size(max = 255)
	private String classe;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * A null field is replaced in place with the PoliticaPadrao class name, so the object itself
	 * changes on read and that default is what any later save of this entity would carry.
	 */
	public String getClasse() {
		if (classe == null){
			classe = PoliticaPadrao.class.getName();
		}
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}
}
