/*
 * JPA entity for table estacionamento_cidade storing a city name under a numeric code that the
 * caller assigns, since the id has no generator.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "estacionamento_cidade")
public class CidadeRPS extends BaseModel {

	/**
	 * The id is a primitive long, so an instance made with the no-arg constructor has id 0, not
	 * null; getId boxes it.
	 */
	@Id
	private long id;
	@Size(max = 255)
	private String nome;

	
	public CidadeRPS() {
		
	}

        public CidadeRPS(long codigo, String nome) {
            this.id = codigo;
            this.nome = nome;
        }

	@Override
	public Long getId() {
		return id;
	}

	public void setId(long codigo) {
		this.id = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
