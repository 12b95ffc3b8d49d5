/*
 * Persists a parking-space group and tracks how many spaces are free. There are three pools
 * (regular, extra and motorcycle), each with a capacity field and a current free count. The
 * counter methods move a current count one step at a time, and return false instead of going below
 * zero or above capacity. incrementaVagasDisponiveis and decrementaVagasDisponiveis choose the
 * pool from the user's vehicle type. The counters read through getters that swap nulls for
 * defaults, so the arithmetic never sees a null.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.model.condominio.TipoVeiculo;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "grupo_vagas")
@SequenceGenerator(name = "seq_grupo_vagas", sequenceName = "grupo_vagas_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(value = true)
public class GrupoVagas extends BaseModel {
	private static final long serialVersionUID = -6171349070283597803L;
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_grupo_vagas")
	private Long id;
	/**
	 * Optional parent group in the same table. It is fetched eagerly, so loading a group also
	 * loads its whole chain of parents.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_grupo_pai")
	private GrupoVagas grupopai;
	@Size(max = 255)
	private String nome;
	/**
	 * Each *atual field is the free count for the capacity field beside it. The counter methods
	 * keep it between 0 and that capacity, provided it starts in that range.
	 */
	private Integer numerovagas = 0;
	private Integer numerovagasatual = 0;
	private Integer numerovagasextras = 0;
	private Integer numerovagasextrasatual = 0;

	private Integer numeroVagasMotocicletas = 0;
	private Integer numeroVagasAtualMotocicletas = 0;
	
	private Boolean apenasContador = false;
	private Boolean possuiVagaExtra = false;
	private Boolean possuiVagasMotocicleta = false;
	
	public GrupoVagas() {
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public GrupoVagas getGrupopai() {
		return grupopai;
	}

	public void setGrupopai(GrupoVagas grupopai) {
		this.grupopai = grupopai;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getNumerovagas() {
		if (numerovagas == null) {
			numerovagas = 0;
		}
		return numerovagas;
	}

	public void setNumerovagas(Integer numerovagas) {
		this.numerovagas = numerovagas;
	}

	/**
	 * A null free count is seeded from numerovagas, which treats every regular space as free. The
	 * value is written back into the field.
	 */
	public Integer getNumerovagasatual() {
		if (numerovagasatual == null) {
			numerovagasatual = numerovagas;
		}
		return numerovagasatual;
	}

	public void setNumerovagasatual(Integer numerovagasatual) {
		this.numerovagasatual = numerovagasatual;
	}

	public Boolean getApenasContador() {
		if (apenasContador == null) {
			apenasContador = false;
		}
		return apenasContador;
	}

	public void setApenasContador(Boolean apenasContador) {
		this.apenasContador = apenasContador;
	}

	public Boolean getPossuiVagaExtra() {
		if (possuiVagaExtra == null) {
			possuiVagaExtra = false;
		}
		return possuiVagaExtra;
	}

	public void setPossuiVagaExtra(Boolean possuiVagaExtra) {
		this.possuiVagaExtra = possuiVagaExtra;
	}

	public Integer getNumerovagasextras() {
		if (numerovagasextras == null) {
			numerovagasextras = 0;
		}
		return numerovagasextras;
	}

	public void setNumerovagasextras(Integer numerovagasextras) {
		this.numerovagasextras = numerovagasextras;
	}

	public Integer getNumerovagasextrasatual() {
		if (numerovagasextrasatual == null) {
			numerovagasextrasatual = numerovagasextras;
		}
		return numerovagasextrasatual;
	}

	public void setNumerovagasextrasatual(Integer numerovagasextrasatual) {
		this.numerovagasextrasatual = numerovagasextrasatual;
	}

	/**
	 * Frees one space. The extra pool is refilled first. For example, with extra capacity 2 and
	 * extra current 1, a call raises extras to 2 and leaves the regular count alone. The regular
	 * count rises only when extras are full or the group has none. Returns false when both pools
	 * are already at capacity.
	 */
	public boolean incrementaVagasVeiculoDisponiveis() {
		if (getPossuiVagaExtra() && getNumerovagasextrasatual() < getNumerovagasextras()) {
			numerovagasextrasatual += 1;
			return true;
		} else if (getNumerovagasatual() < getNumerovagas()) {
			numerovagasatual += 1;
			return true;
		}
		return false;
	}

	/**
	 * Takes one space, using regular spaces first. For example, with regular at 0 and extras at 2,
	 * passing true drops extras to 1 and returns true. Passing false returns false and changes
	 * nothing.
	 */
	public boolean decrementaVagasVeiculoDisponiveis(boolean usuarioPodeExcederVagas) {
		if (getNumerovagasatual() > 0) {
			numerovagasatual -= 1;
			return true;
		} else if (usuarioPodeExcederVagas && getPossuiVagaExtra() && getNumerovagasextrasatual() > 0) {
			numerovagasextrasatual -= 1;
			return true;
		}
		return false;
	}

	public boolean decrementaVagasMotocicletaDisponiveis() {
		if (getNumeroVagasAtualMotocicletas() > 0) {
			numeroVagasAtualMotocicletas -= 1;
			return true;
		} else {
			return false;
		}
	}

	public boolean incrementaVagasMotocicletaDisponiveis() {
		if (getNumeroVagasAtualMotocicletas() < getNumeroVagasMotocicletas()) {
			numeroVagasAtualMotocicletas += 1;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Motorcycles use their own pool only when the group enables it. Otherwise they count against
	 * the vehicle pools like any other vehicle.
	 */
	public boolean incrementaVagasDisponiveis(UsuarioValidacaoDTO user) {
		if (this.getPossuiVagasMotocicleta() && user.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
			return incrementaVagasMotocicletaDisponiveis();
		} else {
			return incrementaVagasVeiculoDisponiveis();
		}
	}
	
	/**
	 * Uses the same dispatch as incrementaVagasDisponiveis. The vehicle branch forwards the user's
	 * permission to exceed, and that permission is the only route into the extra pool.
	 */
	public boolean decrementaVagasDisponiveis(UsuarioValidacaoDTO user) {
		if (this.getPossuiVagasMotocicleta() && user.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
			return decrementaVagasMotocicletaDisponiveis();
		} else {
			return decrementaVagasVeiculoDisponiveis(user.getPermiteExcederVagas());
		}
	}
	
	public Integer getNumeroVagasMotocicletas() {
		if (numeroVagasMotocicletas == null) {
			numeroVagasMotocicletas = 0;
		}
		return numeroVagasMotocicletas;
	}

	public void setNumeroVagasMotocicletas(Integer numeroVagasMotocicletas) {
		this.numeroVagasMotocicletas = numeroVagasMotocicletas;
	}

	/**
	 * Unlike the regular and extra free counts, a null here becomes 0 rather than the capacity.
	 */
	public Integer getNumeroVagasAtualMotocicletas() {
		if (numeroVagasAtualMotocicletas == null) {
			numeroVagasAtualMotocicletas = 0;
		}
		return numeroVagasAtualMotocicletas;
	}

	public void setNumeroVagasAtualMotocicletas(Integer numeroVagasAtualMotocicletas) {
		this.numeroVagasAtualMotocicletas = numeroVagasAtualMotocicletas;
	}

	
	public Boolean getPossuiVagasMotocicleta() {
		if (possuiVagasMotocicleta == null) {
			possuiVagasMotocicleta = false;
		}
		return possuiVagasMotocicleta;
	}
}
