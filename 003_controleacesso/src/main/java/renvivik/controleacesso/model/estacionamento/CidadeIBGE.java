package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Município do IBGE, carregado de sql/municipios.sql. O id é o código IBGE do município (7
 * dígitos), sem gerador, como em CidadeRPS.
 */
@Entity
@Table(name = "estacionamento_cidade_ibge")
public class CidadeIBGE extends BaseModel {

	@Id
	private Long id;
	@Size(max = 255)
	private String nome;
	@Size(max = 2)
	private String uf;

	@Override
	public Long getId() {
		return id;
	}
}
