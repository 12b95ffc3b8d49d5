/*
 * Persisted entity that pairs one Fracao with an ordering number, stored in its own table with ids
 * taken one at a time from a database sequence and marked for second-level caching.
 */
package renvivik.controleacesso.model.estacionamento;

import javax.persistence.Cacheable;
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

@Entity
@Table(name = "estacionamento_politica_fracao")
@SequenceGenerator(name = "seq_estacionamento_politica_fracao", sequenceName = "estacionamento_politica_fracao_id_seq", allocationSize = 1)
@Cacheable(true)
public class PoliticaFracao
{
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_politica_fracao")
	private Long id;

	/**
	 * Only REFRESH cascades, so saving or deleting this row leaves the referenced Fracao
	 * untouched; the Fracao is loaded eagerly with the row.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_fracao")
	private Fracao fracao;	

	private Integer ordem;

	/**
	 * No-argument constructor for JPA; both fields start null.
	 */
	public PoliticaFracao()
	{
	}		

	public PoliticaFracao(Fracao fracao, Integer ordem)
	{
		this.fracao = fracao;
		this.ordem = ordem;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Fracao getFracao()
	{
		return fracao;
	}

	public void setFracao(Fracao fracao)
	{
		this.fracao = fracao;
	}
	
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
}
