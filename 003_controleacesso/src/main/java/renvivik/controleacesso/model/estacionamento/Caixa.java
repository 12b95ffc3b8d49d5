/*
 * JPA entity for table estacionamento_caixa, marked @Auditavel and extending ModelNaoDeletavel,
 * that holds a cash point's name, identifier, access point, type, free-text settings, counters,
 * fiscal series, card acceptance flags with their payment forms, and linked devices. Related
 * entities load eagerly and cascade only REFRESH, so persisting or removing a Caixa never persists
 * or removes them. Counters and card flags are nullable wrappers; their getters turn null into 0
 * or false and store it, so reading them can change the entity. The fiscal series falls back to
 * the id once one exists.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * Ids come from the database sequence estacionamento_caixa_id_seq with allocationSize 1, so each
 * insert draws exactly one value and ids are not reserved in blocks.
 */
@Entity
@Table(name = "estacionamento_caixa")
@SequenceGenerator(name = "seq_estacionamento_caixa", sequenceName = "estacionamento_caixa_id_seq", allocationSize = 1)
@Auditavel
public class Caixa extends ModelNaoDeletavel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_caixa")
	private Long id;
	
	@NotNull(message = "É necessário preencher o campo nome")
	@Size(max = 255)
	private String nome;
	
	@NotNull(message = "É necessário preencher o campo endereço")
	@Size(max = 50)
	private String identificador;

	/**
	 * Loaded eagerly with the Caixa, cascading only REFRESH: refreshing a Caixa refreshes its
	 * access point, while persist, merge and remove never reach it; the two payment-form links
	 * below behave the same.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_ponto_acesso")
	private PontoAcesso pontoAcesso;
	
	@Enumerated(EnumType.STRING)
	private TipoCaixa tipoCaixa;
	
	/**
	 * Mapped with Hibernate's text type, so unlike nome and identificador it has no length limit.
	 */
	@Type(type = "text")
	private String configuracoes;
	
	/**
	 * Mapping annotations sit on fields, so JPA reads and writes fields directly; a NULL column on
	 * load overwrites the constructor's 0, which is why the counter getters default null again.
	 */
	private Integer contadorTransacoes;
	private Integer contadorFiscal;
	private Integer contadorSessao;

	private Integer serieFiscal;
	
	private Boolean aceitarCartaoDebito;
	
	private Boolean aceitarCartaoCredito;
	
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_forma_pagamento_debito")
	private FormaPagamento formaPagamentoDebito;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_forma_pagamento_credito")
	private FormaPagamento formaPagamentoCredito;	
	
	/**
	 * Devices are linked through join table estacionamento_caixa_dispositivo and the collection is
	 * held in Hibernate's second-level cache with READ_WRITE concurrency; the initial empty set
	 * means a new Caixa returns an empty set rather than null.
	 */
	@ManyToMany(targetEntity = Dispositivo.class, cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinTable(name = "estacionamento_caixa_dispositivo", joinColumns = @JoinColumn(name = "id_caixa"), inverseJoinColumns = @JoinColumn(name = "id_dispositivo"))
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	private Set<Dispositivo> dispositivos = new HashSet<Dispositivo>();	
	
	public Caixa() {

		contadorTransacoes = 0;
		contadorFiscal = 0;
		contadorSessao = 0;
	}
	
	@Override
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getIdentificador() {
		return this.identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public PontoAcesso getPontoAcesso() {
		return this.pontoAcesso;
	}

	public void setPontoAcesso(PontoAcesso pontoAcesso) {
		this.pontoAcesso = pontoAcesso;
	}

	
	public TipoCaixa getTipoCaixa() {
		return this.tipoCaixa;
	}

	
	public void setTipoCaixa(TipoCaixa tipoCaixa) {
		this.tipoCaixa = tipoCaixa;
	}

	
	public String getConfiguracoes() {
		return this.configuracoes;
	}

	
	public void setConfiguracoes(String configuracoes) {
		this.configuracoes = configuracoes;
	}

	/**
	 * When no series was set and an id exists, the id is narrowed with intValue and stored, e.g.
	 * id 7 yields series 7 from then on; before the first insert (id null) it returns null. Ids
	 * above Integer.MAX_VALUE would keep only their low 32 bits.
	 */
	public Integer getSerieFiscal() {
		
		if (serieFiscal == null && id != null) {
			serieFiscal = id.intValue();
		}
			
		return serieFiscal;
	}

	
	public void setSerieFiscal(Integer serieFiscal) {
		this.serieFiscal = serieFiscal;
	}


	/**
	 * Replaces null with 0 and writes it back into the field, so after the first read the field is
	 * no longer null; the other counter getters follow the same rule.
	 */
	public Integer getContadorTransacoes() {
		if (contadorTransacoes == null) {
			contadorTransacoes = 0;
		}
		return contadorTransacoes;
	}

	public void setContadorTransacoes(Integer contadorTransacoes) {
		this.contadorTransacoes = contadorTransacoes;
	}

	public Integer getContadorFiscal() {
		if (contadorFiscal == null) {
			contadorFiscal = 0;
		}
		return contadorFiscal;
	}

	public void setContadorFiscal(Integer contadorFiscal) {
		this.contadorFiscal = contadorFiscal;
	}

	public Integer getContadorSessao() {
		if (contadorSessao == null) {
			contadorSessao = 0;
		}
		return contadorSessao;
	}

	public void setContadorSessao(Integer contadorSessao) {
		this.contadorSessao = contadorSessao;
	}

	/**
	 * Same lazy default as the counters, but with false; the credit flag getter does the same.
	 */
	public Boolean getAceitarCartaoDebito() {
		if (aceitarCartaoDebito == null) {
			aceitarCartaoDebito = false;
		}
		return this.aceitarCartaoDebito;
	}

	public void setAceitarCartaoDebito(Boolean aceitarCartaoDebito) {
		this.aceitarCartaoDebito = aceitarCartaoDebito;
	}

	public Boolean getAceitarCartaoCredito() {
		if (aceitarCartaoCredito == null) {
			aceitarCartaoCredito = false;
		}
		return this.aceitarCartaoCredito;
	}

	public void setAceitarCartaoCredito(Boolean aceitarCartaoCredito) {
		this.aceitarCartaoCredito = aceitarCartaoCredito;
	}

	public FormaPagamento getFormaPagamentoDebito() {
		return formaPagamentoDebito;
	}

	public void setFormaPagamentoDebito(FormaPagamento formaPagamentoDebito) {
		this.formaPagamentoDebito = formaPagamentoDebito;
	}

	public FormaPagamento getFormaPagamentoCredito() {
		return formaPagamentoCredito;
	}

	public void setFormaPagamentoCredito(FormaPagamento formaPagamentoCredito) {
		this.formaPagamentoCredito = formaPagamentoCredito;
	}
	
	/**
	 * Returns the mapped set itself, so adding or removing devices through it changes this
	 * entity's links.
	 */
	public Set<Dispositivo> getDispositivos() {
		return dispositivos;
	}

	public void setDispositivos(Set<Dispositivo> dispositivos) {
		this.dispositivos = dispositivos;
	}

	/**
	 * Persisted by constant name (EnumType.STRING), so renaming a constant breaks existing rows
	 * while reordering does not.
	 */
	public enum TipoCaixa {
		MANUAL,
		ASSISTIDO,
		AUTOMATIZADO,
		AUTOMATICO
	}
	
	public enum ModeloImpressora {
		DIEBOLD,
		MASUNG,
		BEMATECH,
		PERTO
	}
	
	public enum RedeTef {
		PAYEGO,
		SITEF
	}
	
	public enum RedeAdquirente {
		VISANET,
		REDECARD,
		BANRISUL,
		CSHOP,
		TRIBANCO,
		POLICARD,
		FANCARD,
		BANCRED,
		BCARD,
		ACCORD,
		COOPERCR,
		ORGCARD,
		GETNET,
		REPOM,
		VLCARD,
		MUXX,
		TKTCAR,
		PREMMIA,
		NEUS,
		ALGORIX,
		SENFF,
		VERYCARD,
		FILLIP,
		VISANET_WEB,
		ELAVON,
		LIBCARD,
		RV,
		FSTDATA,
		FDCORDAN,
		CONDUCT,
		REDECARD_WEB,
		CREDSYST,
		ICARDS,
		NDDCARGO,
		BANRISUL_WEB,
		GLOBAL,
		GAX,
		STONE,
		DMCARD,
		CTF
	}
	
}
