/*
 * Maps the service taker to estacionamento_tomador. This class adds only an id drawn from
 * estacionamento_tomador_id_seq with allocationSize 1, which means one sequence call per insert,
 * while any other columns come from ModelNaoDeletavel; it carries @Auditavel.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Tomador do serviço informado numa transação de caixa e levado ao RPS.
 */
@Entity
@Table(name = "estacionamento_tomador")
@SequenceGenerator(name = "seq_estacionamento_tomador", sequenceName = "estacionamento_tomador_id_seq", allocationSize = 1)
@Auditavel
public class Tomador extends ModelNaoDeletavel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_tomador")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
