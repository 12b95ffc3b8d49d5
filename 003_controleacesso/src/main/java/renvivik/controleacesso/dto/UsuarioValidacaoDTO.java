/*
 * Holds a user's data for access validation, and many of its getters answer from an attached
 * apartment DTO instead of the user's own fields. When an apartment is set, activity is combined
 * with the apartment's, space counts are read from and written to the apartment, profiles are
 * merged, and the apartment's space group is a fallback. Because of this, setApartamento changes
 * what later getter calls return. Building from a Usuario copies the parent user's data when there
 * is one, and getUsuarioValicacao picks the parent DTO, if attached, for validation.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.condominio.TipoVeiculo;
import renvivik.controleacesso.model.condominio.Veiculo;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UsuarioValidacaoDTO {

	private Long id;

	private String nome;

	private Date nascimento;

	private Date dataexpiracao;

	private String tipo;

	private boolean ativo;

	/**
	 * The full constructor overwrites this default with its argument, which may be null, so
	 * getMaster checks for null.
	 */
	private Boolean master = false;

	private Boolean panico;

	private Boolean permiteExcederVagas;

	private Boolean entradaComoVisitante;

	private String codigocartao;

	private String senha;

	private Long idUsuarioPai;

	private Long idApartamento;

	private TipoVeiculo tipoVeiculo;

	private Integer numerovagas;

	private Integer numerovagasatual;

	private Set<PerfilAcesso> perfis;

	private GrupoVagas grupovagas;

	private UsuarioValidacaoDTO usuarioPai;

	private ApartamentoValidacaoDTO apartamento;

	public UsuarioValidacaoDTO(
			Long id,
			String nome,
			Date nascimento,
			Date dataexpiracao,
			String tipo,
			boolean ativo,
			Boolean master,
			Boolean panico,
			String codigocartao,
			String senha,
			Long idUsuarioPai,
			Long idApartamento,
			Integer numerovagas,
			Integer numerovagasatual,
			Boolean permiteExcederVagas,
			TipoVeiculo tipoVeiculo,
			Boolean entradaComoVisitante
	) {
		this.id = id;
		this.nome = nome;
		this.nascimento = nascimento;
		this.dataexpiracao = dataexpiracao;
		this.tipo = tipo;
		this.ativo = ativo;
		this.master = master;
		this.panico = panico;
		this.codigocartao = codigocartao;
		this.senha = senha;
		this.idUsuarioPai = idUsuarioPai;
		this.idApartamento = idApartamento;
		this.numerovagas = numerovagas;
		this.numerovagasatual = numerovagasatual;
		this.permiteExcederVagas = permiteExcederVagas;
		this.tipoVeiculo = tipoVeiculo;
		this.entradaComoVisitante = entradaComoVisitante;
	}

	/**
	 * When the given user has a parent, every field comes from the parent, including id. Only
	 * idApartamento is filled here; the apartment DTO and usuarioPai remain null until set.
	 */
	public UsuarioValidacaoDTO(Usuario usuario) {
		Usuario u = usuario;

		if (u.getUsuariopai() != null) {
			u = u.getUsuariopai();
		}

		if (u.getApartamento() != null) {
			this.idApartamento = u.getApartamento().getId();
		}

		this.id = u.getId();
		this.nome = u.getNome();
		this.nascimento = u.getNascimento();
		this.dataexpiracao = u.getDataexpiracao();
		this.tipo = u.getTipo();
		this.ativo = u.isAtivo();
		this.master = u.isMaster();
		this.panico = u.getPanico();
		this.codigocartao = u.getCodigocartao();
		this.senha = u.getSenha();
		this.idUsuarioPai = u.getIdUsuarioPai();
		this.numerovagas = u.getNumerovagas();
		this.numerovagasatual = u.getNumerovagasatual();
		this.grupovagas = u.getGrupovagas();
		this.permiteExcederVagas = u.getPermiteExcederVagas();

		// The vehicle type is read only when the selected user, after the parent substitution, is
		// a Veiculo.
		if (u instanceof Veiculo) {
			this.tipoVeiculo = ((Veiculo) u).getTipoVeiculo();
		}

		this.setPerfis(u.getPerfis());

		this.entradaComoVisitante = u.getEntradaComoVisitante();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getNascimento() {
		return nascimento;
	}

	public void setNascimento(Date nascimento) {
		this.nascimento = nascimento;
	}

	public Date getDataexpiracao() {
		return dataexpiracao;
	}

	public void setDataexpiracao(Date dataexpiracao) {
		this.dataexpiracao = dataexpiracao;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}


	/**
	 * Example: own flag true with an inactive apartment gives false, and own flag false gives
	 * false whatever the apartment's state. Without an apartment, only the stored flag counts.
	 */
	public boolean isAtivo() {
		boolean ativo = this.ativo;

		// verificar se usuário tem apartamento
		// se tiver, inativar caso o apartamento esteja inativo \\
		if (this.apartamento != null) {
			ativo = ativo && this.apartamento.isAtivo();
		}

		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getMaster() {
		if (master == null) {
			master = false;
		}

		return master;
	}

	public void setMaster(Boolean master) {
		this.master = master;
	}

	public Boolean getPanico() {
		if (panico == null) {
			panico = false;
		}

		return panico;
	}

	public void setPanico(Boolean panico) {
		this.panico = panico;
	}

	public String getCodigocartao() {
		return codigocartao;
	}

	public void setCodigocartao(String codigocartao) {
		this.codigocartao = codigocartao;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Long getIdUsuarioPai() {
		return idUsuarioPai;
	}

	public void setIdUsuarioPai(Long idUsuarioPai) {
		this.idUsuarioPai = idUsuarioPai;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * With an apartment, the user's own count is ignored; without one, a null count becomes 0 and
	 * is stored.
	 */
	public Integer getNumerovagas() {
		// Caso o usuário tenha um apartamento, pegar as vagas dele \\

		if (this.possuiApartamento()) {
			return this.apartamento.getNumeroVagas();
		}

		if (numerovagas == null) {
			numerovagas = 0;
		}

		return numerovagas;
	}

	/**
	 * A motorcycle uses the apartment's motorcycle count only if the apartment has motorcycle
	 * spaces; otherwise it uses the general count. Unlike getNumerovagas, a null own count is
	 * returned as null.
	 */
	public Integer getNumerovagasatual() {

		if (this.possuiApartamento()) {
			if (this.apartamento.getPossuiVagasMotocicleta() && this.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
				return this.apartamento.getNumeroVagasAtualMotocicletas();
			}
			return this.apartamento.getNumeroVagasAtual();
		}

		return numerovagasatual;
	}

	/**
	 * Mirrors the branch choice of getNumerovagasatual, so a value set here is the value read
	 * back; with an apartment, the own field stays unchanged.
	 */
	public void setNumerovagasatual(Integer numerovagasatual) {
		if (this.possuiApartamento()) {
			if (this.apartamento.getPossuiVagasMotocicleta() && this.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
				this.apartamento.setNumeroVagasAtualMotocicletas(numerovagasatual);
			} else {
				this.apartamento.setNumeroVagasAtual(numerovagasatual);
			}
		} else {
			this.numerovagasatual = numerovagasatual;
		}

	}

	/**
	 * Builds a new HashSet on each call, so changing the result does not alter the DTO. Profiles
	 * that are equal by equals and hashCode appear once, and the result is empty when neither the
	 * user nor the apartment has any.
	 */
	public Set<PerfilAcesso> getPerfis() {

		// Mescla o perfil do apartamento com o perfil do usuário e devolve como resultado final \\

		Set<PerfilAcesso> perfisMesclados = new HashSet<>();

		if (perfis != null && perfis.size() > 0) {
			perfisMesclados.addAll(this.perfis);
		}
		if (this.apartamento != null) {
			perfisMesclados.addAll(this.apartamento.getPerfis());
		}

		return perfisMesclados;
	}


	public void setPerfis(Set<PerfilAcesso> perfis) {
		this.perfis = perfis;
	}

	/**
	 * Copies the list into a HashSet, dropping duplicates; a null list throws NullPointerException
	 * in the HashSet constructor.
	 */
	public void setPerfis(List<PerfilAcesso> perfis) {
		this.perfis = new HashSet<>(perfis);
	}

	/**
	 * The user's own group wins, and the apartment's group is used only when the user has none;
	 * the result is null when neither has one.
	 */
	public GrupoVagas getGrupovagas() {
		// Verificar o grupo de vagas do usuário, ou do apartamento \\

		if (this.grupovagas != null) {
			return this.grupovagas;
		}

		if(this.apartamento != null && this.apartamento.getGrupovagas() != null){
			return this.apartamento.getGrupovagas();
		}

		return null;
	}

	public void setGrupovagas(GrupoVagas grupovagas) {
		this.grupovagas = grupovagas;
	}

	public UsuarioValidacaoDTO getUsuarioPai() {
		return usuarioPai;
	}

	public void setUsuarioPai(UsuarioValidacaoDTO usuarioPai) {
		this.usuarioPai = usuarioPai;
	}

	/**
	 * Returns the attached parent DTO when there is one, otherwise this instance.
	 */
	public UsuarioValidacaoDTO getUsuarioValicacao() {
		// Pegar o usuário pai para validar o usuário filho \\

		if (this.usuarioPai != null) {
			return this.usuarioPai;
		}

		return this;
	}

	public Boolean getPermiteExcederVagas() {
		if (permiteExcederVagas == null) {
			permiteExcederVagas = false;
		}
		return permiteExcederVagas;
	}

	public void setPermiteExcederVagas(Boolean permiteExcederVagas) {
		this.permiteExcederVagas = permiteExcederVagas;
	}

	public Long getIdApartamento() {
		return idApartamento;
	}

	public void setIdApartamento(Long idApartamento) {
		this.idApartamento = idApartamento;
	}

	/**
	 * Decides whether the space-count getter and setters use the apartment or the user's own
	 * fields.
	 */
	public boolean possuiApartamento() {
		return this.apartamento != null;
	}

	public ApartamentoValidacaoDTO getApartamento() {
		return apartamento;
	}

	public void setApartamento(ApartamentoValidacaoDTO apartamentoValidacaoDTO) {
		this.apartamento = apartamentoValidacaoDTO;
	}

	public TipoVeiculo getTipoVeiculo() {
		return tipoVeiculo;
	}

	public void setTipoVeiculo(TipoVeiculo tipoVeiculo) {
		this.tipoVeiculo = tipoVeiculo;
	}

	public Boolean getEntradaComoVisitante() {
		if (entradaComoVisitante == null) {
			entradaComoVisitante = false;
		}
		return entradaComoVisitante;
	}

	public void setEntradaComoVisitante(Boolean entradaComoVisitante) {
		this.entradaComoVisitante = entradaComoVisitante;
	}

}
