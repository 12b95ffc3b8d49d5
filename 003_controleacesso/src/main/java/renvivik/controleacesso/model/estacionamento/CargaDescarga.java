package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Registro de carga e descarga ligado a uma transação de caixa. A sua presença na transação é o
 * que a marca como carga e descarga.
 */
@Entity
@Table(name = "estacionamento_carga_descarga")
@SequenceGenerator(name = "seq_estacionamento_carga_descarga", sequenceName = "estacionamento_carga_descarga_id_seq", allocationSize = 1)
public class CargaDescarga extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_carga_descarga")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
