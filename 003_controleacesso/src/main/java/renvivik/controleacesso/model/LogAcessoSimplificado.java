/*
 * Maps the same log_acessos table and sequence as the full access log, but keeps every relation
 * (resident, apartment, access point, system user, visit) as a plain id column. Nothing is joined
 * when a row loads. The related objects sit in @Transient fields that live only in memory. Their
 * setters copy the object's id into the matching column, so a caller can build a row from objects
 * already at hand and the ids are what get saved. After a load those transient fields are null
 * until set.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.dto.ApartamentoValidacaoDTO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Index;

/**
 * This class corresponds to the database table log_acessos, mapping relations by id only
 */
@Entity
@Table(name = "log_acessos")
@SequenceGenerator(name = "seq_log_acessos", sequenceName = "log_acessos_id_seq", allocationSize = 1)
public class LogAcessoSimplificado extends BaseModel {
	// UID/primary key
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_log_acessos")
	private Long id;

	/**
	 * Resident and apartment ids are written directly here; setUsuario fills both.
	 */
	@Column(name = "id_usuario", nullable = true)
	private Long idUsuario;
	
	@Column(name = "id_apartamento", nullable = true)
	private Long idApartamento;
	
	/**
	 * The access point is stored by id only; setPontoAcesso keeps it in step.
	 */
	@Column(name = "id_ponto_acesso", nullable = true)
	private Long idPontoAcesso;
	
	@Column(name = "id_usuario_sistema", nullable = true)
	private Long idUsuarioSistema;
	
	private Integer tipoacesso;

	private Integer acao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date datahora;

	@Size(max = 255)
	private String cartao;

	@Size(max = 255)
	private String obs;

	@Size(max = 255)
	private String placa;
	
	/**
	 * Stored as the enum name; defaults to VAZIO for new rows.
	 */
	@Enumerated(EnumType.STRING)
	@Index(name = "IDX_TIPO_EVENTO_ACESSO")
	private TipoEventoAcesso tipoEvento = TipoEventoAcesso.VAZIO;
	
	/**
	 * The fields of Destino map onto columns of log_acessos.
	 */
	@Embedded
	private Destino destino;
	
	@Column(name = "id_visita", nullable = true)
	private Long idVisita;
	
	/**
	 * This and the transient objects below are never persisted or loaded; they are only filled
	 * through their setters.
	 */
	@Transient
	private UsuarioValidacaoDTO usuario;
	
	@Transient
	private ApartamentoValidacaoDTO apartamento;
	
	@Transient
	private PontoAcesso pontoAcesso;
	
	@Transient
	private UsuarioSistema usuarioSistema;
	
	@Transient
	private Visita visita;

	/**
	 * Defaults to false; the getter also turns a loaded null into false.
	 */
	private Boolean abertoViaSoftware = false;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Integer getTipoacesso() {
		return tipoacesso;
	}

	public void setTipoacesso(Integer tipoacesso) {
		this.tipoacesso = tipoacesso;
	}

	public Date getDatahora() {
		return datahora;
	}

	public void setDatahora(Date datahora) {
		this.datahora = datahora;
	}

	public Integer getAcao() {
		return acao;
	}

	public void setAcao(Integer acao) {
		this.acao = acao;
	}

	public String getCartao() {
		return cartao;
	}

	public void setCartao(String codigocartao) {
		this.cartao = codigocartao;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	/**
	 * Shows only the card and time, since the access point is held as an id. A null card prints as
	 * "null".
	 */
	public String toString() {
		String nome = cartao;
		if (datahora != null)
			nome += ", " + datahora.toString();
		return nome;
	}

	public String getObs() {
		return this.obs;
	}

	public void setObs(String observacao) {
		this.obs = observacao;
	}

	public TipoEventoAcesso getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(TipoEventoAcesso tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public Destino getDestino() {
		return destino;
	}

	public void setDestino(Destino Destino) {
		this.destino = Destino;
	}

	public Long getIdPontoAcesso() {
		return idPontoAcesso;
	}

	public void setIdPontoAcesso(Long idPontoAcesso) {
		this.idPontoAcesso = idPontoAcesso;
	}

	public Long getIdUsuarioSistema() {
		return idUsuarioSistema;
	}

	public void setIdUsuarioSistema(Long idUsuarioSistema) {
		this.idUsuarioSistema = idUsuarioSistema;
	}

	public UsuarioValidacaoDTO getUsuario() {
		return usuario;
	}

	/**
	 * Takes the resident's id and, only when possuiApartamento() is true, the apartment id. The
	 * apartment DTO is copied whatever its value. A null argument clears the transient resident
	 * but keeps both ids.
	 */
	public void setUsuario(UsuarioValidacaoDTO usuario) {
		if ( usuario != null )
		{
			this.idUsuario = usuario.getId();
			if ( usuario.possuiApartamento() ) {
				this.idApartamento = usuario.getApartamento().getId();
			}
			this.apartamento = usuario.getApartamento();
		}
		
		this.usuario = usuario;
	}

	public PontoAcesso getPontoAcesso() {
		return pontoAcesso;
	}

	/**
	 * A null point clears the transient object but leaves idPontoAcesso unchanged.
	 */
	public void setPontoAcesso(PontoAcesso pontoAcesso) {
		if ( pontoAcesso != null )
			this.idPontoAcesso = pontoAcesso.getId();
		
		this.pontoAcesso = pontoAcesso;
	}

	public UsuarioSistema getUsuarioSistema() {
		return usuarioSistema;
	}

	/**
	 * Same pattern: copies the id when given an object; a null keeps the stored id.
	 */
	public void setUsuarioSistema(UsuarioSistema usuarioSistema) {
		if ( usuarioSistema != null )
			this.idUsuarioSistema = usuarioSistema.getId();
		
		this.usuarioSistema = usuarioSistema;
	}

	/**
	 * Returns null when no resident DTO was set, otherwise delegates to the DTO.
	 */
	@Transient
	public UsuarioValidacaoDTO getUsuarioValicacao() {
		if ( this.usuario == null )
			return null;
		return this.usuario.getUsuarioValicacao();
	}

	public Long getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Long idVisita) {
		this.idVisita = idVisita;
	}

	public Visita getVisita() {
		return this.visita;
	}

	/**
	 * Copies the visit id; a null argument leaves idVisita untouched.
	 */
	public void setVisita(Visita visita) {
		if ( visita != null )
			this.idVisita = visita.getId();
		this.visita = visita;
	}

	/**
	 * Null is replaced with false and stored, so the result is never null.
	 */
	public Boolean getAbertoViaSoftware() {
		if ( this.abertoViaSoftware == null ) {
			this.abertoViaSoftware = false;
		}
		return abertoViaSoftware;
	}

	public void setAbertoViaSoftware(Boolean abertoViaSoftware) {
		this.abertoViaSoftware = abertoViaSoftware;
	}

	public Long getIdApartamento() {
		return idApartamento;
	}

	public void setIdApartamento(Long idApartamento) {
		this.idApartamento = idApartamento;
	}

	public ApartamentoValidacaoDTO getApartamento() {
		return apartamento;
	}

	/**
	 * Sets only the transient DTO; idApartamento is not changed.
	 */
	public void setApartamento(ApartamentoValidacaoDTO apartamento) {
		this.apartamento = apartamento;
	}
}
