/*
 * JPA entity that stores a copy of a Selo's fields together with the UsuarioSistema operator who
 * handled it. It copies values instead of referencing the Selo, so later changes to the Selo leave
 * this row unchanged. Each of the two filling constructors, one taking a Selo object and one a
 * string map, stamps dataCancelamento with the current time.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import estacionamento.selo.TipoDesconto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.persistence.CascadeType;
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

@Entity
@Table(name = "estacionamento_historico_validacao_selo")
@SequenceGenerator(name = "seq_estacionamento_historico_validacao_selo", sequenceName = "estacionamento_historico_validacao_selo_id_seq", allocationSize = 1)
public class HistoricoValidacaoSelo {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_historico_validacao_selo")
    private Long id;
	
    private String valorSelo;

    private int codigoGaragem;

    private int serial;

    @Enumerated(EnumType.STRING)
    private TipoDesconto tipoDesconto;

    private BigDecimal valor;

    private BigDecimal valorVenda;

    private Date dataExpiracao;

    /**
     * Set to now on every construction, including the JPA no-argument path; when JPA loads a row
     * it overwrites this with the stored column value.
     */
    private Date dataCancelamento = new Date();

    /**
     * Operator is loaded eagerly and only REFRESH cascades, so the operator must already be
     * persisted when this row is saved.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_operador_caixa")
    private UsuarioSistema operadorCaixa;

    public HistoricoValidacaoSelo() {
    }

    /**
     * Reads each field straight from the given Selo, which must not be null.
     */
    public HistoricoValidacaoSelo(Selo selo, UsuarioSistema operadorCaixa) {
        this.codigoGaragem = selo.getCodigoGaragem();
        this.serial = selo.getSerial();
        this.tipoDesconto = selo.getTipoDesconto();
        this.dataExpiracao = selo.getDataExpiracao();
        this.valorSelo = selo.getValorSelo();
        this.valor = selo.getValor();
        this.valorVenda = selo.getValorVenda();
        this.operadorCaixa = operadorCaixa;
        this.dataCancelamento = new Date();
    }
    
    /**
     * Builds the copy from string values keyed by field name. Integer.parseInt throws
     * NumberFormatException for a missing key or text like "12a", and new BigDecimal throws for a
     * missing or malformed amount, so codigoGaragem, serial, dataExpiracao, valor and valorVenda
     * must be present and parseable.
     */
    public HistoricoValidacaoSelo(LinkedHashMap<String, String> selo, UsuarioSistema operadorCaixa) {
        this.codigoGaragem = Integer.parseInt(selo.get("codigoGaragem"));
        this.serial = Integer.parseInt(selo.get("serial"));
        this.tipoDesconto = TipoDesconto.fromValor(selo.get("tipoDesconto"));
        // Date(String) parses through Date.parse and throws IllegalArgumentException when the text
        // is not in a form it accepts.
        this.dataExpiracao = new Date(selo.get("dataExpiracao"));
        this.valorSelo = selo.get("valorSelo");
        this.valor = new BigDecimal(selo.get("valor"));
        this.valorVenda = new BigDecimal(selo.get("valorVenda"));
        this.operadorCaixa = operadorCaixa;
        this.dataCancelamento = new Date();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValorSelo() {
        return valorSelo;
    }

    public void setValorSelo(String valorSelo) {
        this.valorSelo = valorSelo;
    }

    public int getCodigoGaragem() {
        return codigoGaragem;
    }

    public void setCodigoGaragem(int codigoGaragem) {
        this.codigoGaragem = codigoGaragem;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public TipoDesconto getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(TipoDesconto tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getDataExpiracao() {
        return dataExpiracao;
    }

    public void setDataExpiracao(Date dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    /**
     * Falls back to the current time when the field is null, for example a row loaded with a null
     * column; the fallback is not stored, so each such call returns a new Date.
     */
    public Date getDataCancelamento() {
        if(dataCancelamento == null){
            return new Date();
        }
        else {
            return dataCancelamento;
        }
    }

    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public BigDecimal getValorVenda() {
        return valorVenda;
    }

    public void setValorVenda(BigDecimal valorVenda) {
        this.valorVenda = valorVenda;
    }

    public UsuarioSistema getOperadorCaixa() {
        return operadorCaixa;
    }

    public void setOperadorCaixa(UsuarioSistema operadorCaixa) {
        this.operadorCaixa = operadorCaixa;
    }
}
