/*
 * Records one access event as a row of log_acessos: who passed (resident, their apartment, or a
 * system user), at which access point, when, with which card or plate, the outcome and the kind of
 * event, plus optional destination, visit and notes. The resident and apartment are each mapped
 * twice on the same column: an eagerly loaded association that JPA never writes, and a plain id
 * field that JPA does write. setUsuario fills both forms, so that setter is the way to link a
 * resident to the row. The integer constants are the codes kept in the numeric fields.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Index;

/**
 * This class corresponds to the database table log_acessos
 */
@Entity
@Table(name = "log_acessos")
@SequenceGenerator(name = "seq_log_acessos", sequenceName = "log_acessos_id_seq", allocationSize = 1)
public class LogAcesso extends BaseModel {
	/**
	 * Codes for the outcome kept in acao: 0 for denied, 1 for allowed.
	 */
	public final static int ACAO_NEGADO = 0;
	public final static int ACAO_PERMITIDO = 1;
	/**
	 * Each option is a distinct single bit, so options combine with OR; alarm plus sensor gives
	 * 0x0001 | 0x0004 = 5.
	 */
	public final static int OPCAO_ALARME = 0x0001;
	public final static int OPCAO_BUTTON = 0x0002;
	public final static int OPCAO_SENSOR = 0x0004;

	/**
	 * The TIPO_ codes run from 0 to 16 with no repeats.
	 */
	public final static int TIPO_ENTRADA = 0;
	public final static int TIPO_SAIDA = 1;
	public final static int TIPO_AMBOS = 2;

	public final static int TIPO_ALARME = 3;
	public final static int TIPO_BUTTON = 4;
	public final static int TIPO_SENSOR = 5;

	public final static int TIPO_PORTA_ABERTA = 6;
	public final static int TIPO_BATTERY_LOW = 7;

	public final static int TIPO_ABERTO_VIA_SOFTWARE = 8;
	
	public final static int TIPO_LEITURA_CARTAO = 9;
	
	public final static int TIPO_DESISTENCIA = 10;
	public final static int TIPO_BATTERY_OK = 11;
	
	public final static int TIPO_AVULSO_ENTRADA = 12;
	public final static int TIPO_AVULSO_SAIDA = 13;
	
	public final static int TIPO_FINGERPRINT = 14;
	public final static int TIPO_LEITURA_FINGERPRINT = 15;
	
	public final static int TIPO_LEITURA_SENHA = 16;
	
	
	
	/**
	 * These STATUS_ codes reuse the values 1 and 2, so they form a separate set and must not be
	 * compared with the TIPO_ codes.
	 */
	public final static int STATUS_CARD_COUNT_EXCEEDED = 1;
	public final static int STATUS_CARD_COUNT = 2;

	// UID/primary key
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_log_acessos")
	private Long id;

	// Set with the table log_acessos
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario", updatable = false, insertable = false)
	private Usuario usuario;
	
	/**
	 * The association above is marked insertable=false and updatable=false on this same column, so
	 * this field is what gets written for id_usuario.
	 */
	@Column(name = "id_usuario", nullable = true)
	private Long idUsuario;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_apartamento", updatable = false, insertable = false)
	private Apartamento apartamento;
	
	/**
	 * Same as idUsuario: the association above is read-only, so this field is what gets written
	 * for id_apartamento.
	 */
	@Column(name = "id_apartamento", nullable = true)
	private Long idApartamento;
	
	/**
	 * Unlike the resident, the system user is written through the association itself; there is no
	 * separate id field.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario_sistema")
	private UsuarioSistema usuarioSistema;
	
	// Set with the table log_acessos
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_ponto_acesso")
	@Cascade(CascadeType.REFRESH)
	private PontoAcesso pontoacesso;

	private Integer tipoacesso;

	private Integer acao;

	/**
	 * Indexed as IDX_DATA_HORA_ACESSO for lookups by time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Index(name="IDX_DATA_HORA_ACESSO")
	private Date datahora;

	@Size(max = 255)
	private String cartao;

	@Size(max = 255)
	private String obs;

	@Size(max = 255)
	private String placa;
	
	/**
	 * Stored as the enum name and defaults to VAZIO, so a new log has an event type even if none
	 * is set.
	 */
	@Enumerated(EnumType.STRING)
	@Index(name = "IDX_TIPO_EVENTO_ACESSO")
	private TipoEventoAcesso tipoEvento = TipoEventoAcesso.VAZIO;
	
	/**
	 * The fields of Destino become columns of log_acessos itself.
	 */
	@Embedded
	private Destino destino;
	
	/**
	 * Refreshing this log also refreshes the linked visit.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_visita")
	@Cascade(CascadeType.REFRESH)
	private Visita visita;

	/**
	 * Defaults to false on new objects; the getter covers rows that load a null.
	 */
	private Boolean abertoViaSoftware = false;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Left out of Jackson output, so serializing a log does not pull in the whole resident.
	 */
	@JsonIgnore
	@JsonBackReference
	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Copies the resident's id and their apartment, and that apartment's id, into the writable
	 * fields; a null resident clears only the association and leaves both ids as they were. For
	 * example, a resident with id 7 in apartment 12 gives idUsuario 7 and idApartamento 12.
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
		if ( usuario != null )
		{
			this.idUsuario = usuario.getId();
			if ( usuario != null ) {
				this.apartamento = usuario.getApartamento();
				if ( usuario.getApartamento() != null ) {
					this.idApartamento = usuario.getApartamento().getId();
				}
			}
		}
	}
	
	/**
	 * Drops only the loaded resident; idUsuario keeps its value, so the row still points at that
	 * resident when saved.
	 */
	public void anulaUsuario()
	{
		this.usuario = null;
	}

	public UsuarioSistema getUsuarioSistema() {
		return usuarioSistema;
	}

	public void setUsuarioSistema(UsuarioSistema usuario) {
		this.usuarioSistema = usuario;
	}
	
	public Long getIdUsuario () {
		return idUsuario;
	}

	public PontoAcesso getPontoacesso() {
		return pontoacesso;
	}

	public void setPontoacesso(PontoAcesso pontoacesso) {
		this.pontoacesso = pontoacesso;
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
	 * Starts from the card value; a null card shows as "null" because of Java string
	 * concatenation, e.g. "null, <date>, <point name>".
	 */
	public String toString() {
		String nome = cartao;
		if (datahora != null)
			nome += ", " + datahora.toString();
		if (pontoacesso != null)
			nome += ", " + pontoacesso.getNome();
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

	public void setIdUsuario(Long idUsuario) {
		// ignored: idUsuario is only set through setUsuario
	}

	public Visita getVisita() {
		return visita;
	}

	public void setVisita(Visita visita) {
		this.visita = visita;
	}

	/**
	 * Replaces a null with false and stores it, so callers always get a non-null Boolean.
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

	public Apartamento getApartamento() {
		return apartamento;
	}

	/**
	 * Sets only the read-only association, which is never written; setIdApartamento changes what
	 * is stored.
	 */
	public void setApartamento(Apartamento apartamento) {
		this.apartamento = apartamento;
	}

	public Long getIdApartamento() {
		return idApartamento;
	}

	public void setIdApartamento(Long idApartamento) {
		this.idApartamento = idApartamento;
	}
}
