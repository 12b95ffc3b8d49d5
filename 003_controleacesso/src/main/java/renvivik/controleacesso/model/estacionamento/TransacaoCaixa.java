/*
 * JPA entity for one cash-register transaction. It holds the amounts, tax values and rates, a
 * one-char type code, sequence numbers, and links to the session, operator, sale, load/unload
 * record, tariff rules, TEF transaction, tomador and a cancelled transaction. Items, discounts and
 * selos are child rows owned through their own "transacao" field. The adiciona and remove helpers
 * set that field together with the set, so the foreign key and the in-memory set agree. Every
 * relation is fetched eagerly, so loading one transaction also loads its whole graph, including
 * any transaction it cancels. The tax getters turn null into zero, in two different ways.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;

/**
 * Maps to estacionamento_transacao_caixa. With allocationSize 1, each new row takes exactly one
 * value from the database sequence and none are cached ahead.
 */
@Entity
@javax.persistence.Table(name = "estacionamento_transacao_caixa")
@SequenceGenerator(name = "seq_estacionamento_transacao_caixa", sequenceName = "estacionamento_transacao_caixa_id_seq", allocationSize = 1)
public class TransacaoCaixa extends BaseModel {

    /**
     * Generated on persist, so it stays null on a new instance until the provider saves it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_transacao_caixa")
    private Long id;

    /**
     * Required and stored as a full timestamp. The Hibernate index annotation names the index
     * IDX_TRANSACAO_DATA when the schema is generated.
     */
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @org.hibernate.annotations.Index(name = "IDX_TRANSACAO_DATA")
    private Date data;

    /**
     * Nothing in this class derives total from valor and desconto. Callers must set all three, and
     * bean validation rejects a null in any of them.
     */
    @NotNull
    private BigDecimal valor;

    @NotNull
    private BigDecimal desconto;

    @NotNull
    private BigDecimal total;

    // Impostos
    private BigDecimal valorPis = BigDecimal.ZERO;
    private BigDecimal valorCofins = BigDecimal.ZERO;
    private BigDecimal valorIss = BigDecimal.ZERO;
    private BigDecimal valorIr = BigDecimal.ZERO;
    private BigDecimal valorCsll = BigDecimal.ZERO;
    private BigDecimal valorInss = BigDecimal.ZERO;

    /**
     * Like the tax values above, the rates start at ZERO on a new instance. A row read with a null
     * column can still leave null here, which is why the getters below check for null.
     */
    private BigDecimal aliquotaPis = BigDecimal.ZERO;
    private BigDecimal aliquotaCofins = BigDecimal.ZERO;
    private BigDecimal aliquotaIss = BigDecimal.ZERO;
    private BigDecimal aliquotaIr = BigDecimal.ZERO;
    private BigDecimal aliquotaCsll = BigDecimal.ZERO;
    private BigDecimal aliquotaInss = BigDecimal.ZERO;

    
    /**
     * The TIPO_ constants below are chars of the same type. A new instance holds the char zero
     * until setTipo is called.
     */
    @NotNull
    private char tipo;

    private String codigoCartao;

    /**
     * Indexed for lookups by transaction number. numeroSessao below has no index.
     */
    @org.hibernate.annotations.Index(name = "IDX_TRANSACAO_NUMERO_TRANSACAO")
    private Integer numeroTransacao;

    /**
     * Indexed under IDX_TRANSACAO_NUMERO_FISCAL; nullable, since it is a boxed Integer without a
     * constraint.
     */
    @org.hibernate.annotations.Index(name = "IDX_TRANSACAO_NUMERO_FISCAL")
    private Integer numeroFiscal;
    private Integer numeroSessao;

    private String nomeDesconto;

    private String formasPagamento;

    /**
     * REFRESH is the only cascade, so saving the transaction does not persist or merge the
     * session. The session must already be a managed or stored entity.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_sessao_caixa")
    private SessaoCaixa sessaoCaixa;

    /**
     * Cascade ALL means persist, merge and remove on the transaction also act on the linked Venda.
     * Removing a transaction therefore removes its sale too.
     */
    @ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_venda")
    private Venda venda;

    /**
     * Same cascade as venda: a new CargaDescarga is saved along with the transaction, and removed
     * with it.
     */
    @ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_carga_descarga")
    private CargaDescarga cargaDescarga;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_operador_transacao")
    private UsuarioSistema usuarioSistema;

    /**
     * The child's transacao field owns the foreign key, so the set alone does not link a row. With
     * orphanRemoval, a child removed from this set is deleted on flush. The managed reference
     * pairs with a back reference in the child so JSON output does not recurse.
     */
    @OneToMany(mappedBy = "transacao", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JsonManagedReference("transacao")
    private Set<ItemTransacaoCaixa> itensTransacao = new HashSet<>();

    @OneToMany(mappedBy = "transacao", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JsonManagedReference("transacao")
    private Set<DescontoTransacaoCaixa> descontosTransacao = new HashSet<>();

    @OneToMany(mappedBy = "transacao", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JsonManagedReference("transacao")
    private Set<Selo> selosTransacao = new HashSet<>();

    /**
     * Mapped with Hibernate's text type, so the column can hold strings longer than a default
     * varchar.
     */
    @Type(type = "text")
    private String dadosDesconto;

    /**
     * Tariff rule applied, stored in column id_tarifa. regraEstacionamentoDevida below points to
     * the same entity type through id_tarifa_devida.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_tarifa")
    private RegraEstacionamento regraEstacionamento;

    /**
     * Self-reference with no cascade: the transaction being cancelled must already be stored
     * before this one is saved.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_transacao_cancelada")
    private TransacaoCaixa transacaoCancelada;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_tomador")
    private Tomador tomador;

    private Integer tempoAdicionado;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_tarifa_devida")
    private RegraEstacionamento regraEstacionamentoDevida;

    private Boolean alteracaoTarifa;

    /**
     * Cascade ALL, so a new TransacaoTEF set here is inserted when the transaction is saved.
     */
    @ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_transacao_tef")
    private TransacaoTEF transacaoTEF;

    private String descricaoServico;
    
    /**
     * Static fields are not mapped by JPA, so these codes never become columns.
     */
    public static char TIPO_PAGAMENTO_TICKET = 'C';
    public static char TIPO_PAGAMENTO_MENSALIDADE = 'M';
    public static char TIPO_VENDA = 'V';
    public static char TIPO_APORTE = 'A';
    public static char TIPO_DEBITO = 'D';
    public static char TIPO_RETIRADA = 'R';
    public static char TIPO_CANCELADA = 'X';

    /**
     * Get the value of id
     *
     * @return the value of id
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Set the value of id
     *
     * @param id new value of id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the value of data
     *
     * @return the value of data
     */
    public Date getData() {
        return data;
    }

    /**
     * Set the value of data
     *
     * @param data new value of data
     */
    public void setData(Date data) {
        this.data = data;
    }

    /**
     * Get the value of valor
     *
     * @return the value of valor
     */
    public BigDecimal getValor() {
        return valor;
    }

    /**
     * Set the value of valor
     *
     * @param valor new value of valor
     */
    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getCodigoCartao() {
        return codigoCartao;
    }

    public void setCodigoCartao(String codigoCartao) {
        this.codigoCartao = codigoCartao;
    }

    public Set<ItemTransacaoCaixa> getItensTransacao() {
        return itensTransacao;
    }

    public void setItensTransacao(Set<ItemTransacaoCaixa> itensTransacao) {
        this.itensTransacao = itensTransacao;
    }

    public Set<DescontoTransacaoCaixa> getDescontosTransacao() {
        return descontosTransacao;
    }

    public void setDescontosTransacao(Set<DescontoTransacaoCaixa> descontosTransacao) {
        this.descontosTransacao = descontosTransacao;
    }

    public Set<Selo> getSelosTransacao() {
        return selosTransacao;
    }

    public void setSelosTransacao(Set<Selo> selosTransacao) {
        this.selosTransacao = selosTransacao;
    }

    public SessaoCaixa getSessaoCaixa() {
        return sessaoCaixa;
    }

    public void setSessaoCaixa(SessaoCaixa sessaoCaixa) {
        this.sessaoCaixa = sessaoCaixa;
    }

    public UsuarioSistema getUsuarioSistema() {
        return usuarioSistema;
    }

    public void setUsuarioSistema(UsuarioSistema usuarioSistema) {
        this.usuarioSistema = usuarioSistema;
    }

    public char getTipo() {
        return tipo;
    }

    public void setTipo(char tipo) {
        this.tipo = tipo;
    }

    public Integer getNumeroTransacao() {
        return numeroTransacao;
    }

    public void setNumeroTransacao(Integer numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

    public Venda getVenda() {
        return venda;
    }

    public void setVenda(Venda venda) {
        this.venda = venda;
    }

    public String getDadosDesconto() {
        return dadosDesconto;
    }

    public void setDadosDesconto(String dadosDesconto) {
        this.dadosDesconto = dadosDesconto;
    }

    public Integer getNumeroFiscal() {
        return numeroFiscal;
    }

    public void setNumeroFiscal(Integer numeroFiscal) {
        this.numeroFiscal = numeroFiscal;
    }

    public Integer getNumeroSessao() {
        return numeroSessao;
    }

    public void setNumeroSessao(Integer numeroSessao) {
        this.numeroSessao = numeroSessao;
    }

    public RegraEstacionamento getRegraEstacionamento() {
        return regraEstacionamento;
    }

    public void setRegraEstacionamento(RegraEstacionamento regraEstacionamento) {
        this.regraEstacionamento = regraEstacionamento;
    }

    public RegraEstacionamento getRegraEstacionamentoDevida() {
        return regraEstacionamentoDevida;
    }

    public void setRegraEstacionamentoDevida(RegraEstacionamento regraEstacionamentoDevida) {
        this.regraEstacionamentoDevida = regraEstacionamentoDevida;
    }

    public String getNomeDesconto() {
        return nomeDesconto;
    }

    public void setNomeDesconto(String nomeDesconto) {
        this.nomeDesconto = nomeDesconto;
    }

    public String getFormasPagamento() {
        return formasPagamento;
    }

    public void setFormasPagamento(String formasPagamento) {
        this.formasPagamento = formasPagamento;
    }

    /**
     * A null flag is read as false and written back into the field. After the first call the field
     * holds false. On a managed entity that change from null can be flushed to the column.
     */
    public Boolean getAlteracaoTarifa() {
        if (alteracaoTarifa == null) {
            alteracaoTarifa = false;
        }

        return alteracaoTarifa;
    }

    public void setAlteracaoTarifa(Boolean alteracaoTarifa) {
        this.alteracaoTarifa = alteracaoTarifa;
    }

    public CargaDescarga getCargaDescarga() {
        return cargaDescarga;
    }

    public void setCargaDescarga(CargaDescarga cargaDescarga) {
        this.cargaDescarga = cargaDescarga;
    }

    public TransacaoCaixa getTransacaoCancelada() {
        return transacaoCancelada;
    }

    public void setTransacaoCancelada(TransacaoCaixa transacaoCancelada) {
        this.transacaoCancelada = transacaoCancelada;
    }

    public Tomador getTomador() {
        return tomador;
    }

    public void setTomador(Tomador tomador) {
        this.tomador = tomador;
    }

    /**
     * Sets the child's owning side first, which JPA writes as id of this transaction, then adds it
     * to the eager set. Adding through getItensTransacao().add(...) would leave the child's
     * transacao unset.
     */
    public void adicionaItemTransacaoCaixa(ItemTransacaoCaixa item) {
        item.setTransacao(this);
        this.itensTransacao.add(item);
    }

    /**
     * Same pattern as items: the back reference is set before the discount joins the set, so
     * cascade ALL saves it with the right foreign key.
     */
    public void adicionaDescontoTransacaoCaixa(DescontoTransacaoCaixa desconto) {
        desconto.setTransacao(this);
        this.descontosTransacao.add(desconto);
    }

    public void adicionaSeloTransacao(Selo s) {
        s.setTransacao(this);
        this.selosTransacao.add(s);
    }

    /**
     * Removes the selo from the set, then clears its back reference. Because the collection has
     * orphanRemoval, the selo row is deleted on flush rather than kept without a transaction.
     */
    public void removeSeloTransacao(Selo s) {
        this.selosTransacao.remove(s);
        s.setTransacao(null);
    }

    public Integer getTempoAdicionado() {
        return tempoAdicionado;
    }

    public void setTempoAdicionado(Integer tempoAdicionado) {
        this.tempoAdicionado = tempoAdicionado;
    }

    public TransacaoTEF getTransacaoTEF() {
        return transacaoTEF;
    }

    public void setTransacaoTEF(TransacaoTEF transacaoTEF) {
        this.transacaoTEF = transacaoTEF;
    }

    /**
     * Returns ZERO for a null field but leaves the field null, so a null column stays null when
     * saved. Example: valorPis null gives ZERO here while the entity still holds null. The
     * aliquota getters below differ because they store ZERO.
     */
    public BigDecimal getValorPis() {
        if (valorPis == null) {
            return BigDecimal.ZERO;
        }
        return valorPis;
    }

    public void setValorPis(BigDecimal valorPis) {
        this.valorPis = valorPis;
    }

    public BigDecimal getValorCofins() {
        if (valorCofins == null) {
            return BigDecimal.ZERO;
        }
        return valorCofins;
    }

    public void setValorCofins(BigDecimal valorCofins) {
        this.valorCofins = valorCofins;
    }

    public BigDecimal getValorIss() {
        if (valorIss == null) {
            return BigDecimal.ZERO;
        }
        return valorIss;
    }

    public void setValorIss(BigDecimal valorIss) {
        this.valorIss = valorIss;
    }

    public BigDecimal getValorIr() {
        if (valorIr == null) {
            return BigDecimal.ZERO;
        }
        return valorIr;
    }

    public void setValorIr(BigDecimal valorIr) {
        this.valorIr = valorIr;
    }

    public BigDecimal getValorCsll() {
        if (valorCsll == null) {
            return BigDecimal.ZERO;
        }
        return valorCsll;
    }

    public void setValorCsll(BigDecimal valorCsll) {
        this.valorCsll = valorCsll;
    }

    public BigDecimal getValorInss() {
        if (valorInss == null) {
            return BigDecimal.ZERO;
        }
        return valorInss;
    }

    public void setValorInss(BigDecimal valorInss) {
        this.valorInss = valorInss;
    }

    /**
     * Unlike getValorPis, this replaces a null rate with ZERO in the field itself. Reading it can
     * therefore change the entity state that gets persisted.
     */
    public BigDecimal getAliquotaPis() {
        if (aliquotaPis == null) {
            aliquotaPis = BigDecimal.ZERO;
        }
        return aliquotaPis;
    }

    public void setAliquotaPis(BigDecimal aliquotaPis) {
        this.aliquotaPis = aliquotaPis;
    }

    public BigDecimal getAliquotaCofins() {
        if (aliquotaCofins == null) {
            aliquotaCofins = BigDecimal.ZERO;
        }
        return aliquotaCofins;
    }

    public void setAliquotaCofins(BigDecimal aliquotaCofins) {
        this.aliquotaCofins = aliquotaCofins;
    }

    public BigDecimal getAliquotaIss() {
        if (aliquotaIss == null) {
            aliquotaIss = BigDecimal.ZERO;
        }
        return aliquotaIss;
    }

    public void setAliquotaIss(BigDecimal aliquotaIss) {
        this.aliquotaIss = aliquotaIss;
    }

    public BigDecimal getAliquotaIr() {
        if (aliquotaIr == null) {
            aliquotaIr = BigDecimal.ZERO;
        }
        return aliquotaIr;
    }

    public void setAliquotaIr(BigDecimal aliquotaIr) {
        this.aliquotaIr = aliquotaIr;
    }

    public BigDecimal getAliquotaCsll() {
        if (aliquotaCsll == null) {
            aliquotaCsll = BigDecimal.ZERO;
        }
        return aliquotaCsll;
    }

    public void setAliquotaCsll(BigDecimal aliquotaCsll) {
        this.aliquotaCsll = aliquotaCsll;
    }

    public BigDecimal getAliquotaInss() {
        if (aliquotaInss == null) {
            aliquotaInss = BigDecimal.ZERO;
        }
        return aliquotaInss;
    }

    public void setAliquotaInss(BigDecimal aliquotaInss) {
        this.aliquotaInss = aliquotaInss;
    }

    /**
     * Plain String column with no length set here, so the JPA default length of 255 applies when
     * the schema is generated.
     */
    public String getDescricaoServico() {
        return descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }
}
