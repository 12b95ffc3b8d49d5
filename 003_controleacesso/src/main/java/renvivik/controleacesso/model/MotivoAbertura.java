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
 * Motivo escolhido pelo operador ao abrir ou fechar uma porta pelo software; o nome entra na
 * observação do evento.
 */
@Entity
@Table(name = "motivos_abertura")
@SequenceGenerator(name = "seq_motivos_abertura", sequenceName = "motivos_abertura_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class MotivoAbertura extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_motivos_abertura")
	private Long id;

	private String nome;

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
}
