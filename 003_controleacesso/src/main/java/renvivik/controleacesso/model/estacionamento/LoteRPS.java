/*
 * JPA entity recording one generated RPS lote: the period dataInicio to dataFim, the transaction
 * range transacaoInicio to transacaoFim, the generation date, the record count and the operator.
 * It only holds data; nothing here checks that the ranges are ordered or that quantidadeRegistros
 * agrees with the transaction range, so callers must set consistent values.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;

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
@Table(name = "estacionamento_lote_rps")
@SequenceGenerator(name = "seq_estacionamento_lote_rps", sequenceName = "estacionamento_lote_rps_id_seq", allocationSize = 1)
public class LoteRPS {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_lote_rps")
    private Long id;

    private Date dataInicio;

    private Date dataFim;

    private Date dataGeracao;

    /**
     * Long wrappers, so these stay null until set rather than defaulting to 0.
     */
    private Long transacaoInicio;

    private Long transacaoFim;
    
    /**
     * Stored on its own; for example a range of 100 to 149 does not set this to 50 here.
     */
    private Long quantidadeRegistros;
    
    /**
     * No cascade is declared, so the operator must already be persisted before this lote is saved;
     * it is fetched eagerly with each lote.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_operador")
    private UsuarioSistema operador;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public Long getTransacaoInicio() {
        return transacaoInicio;
    }

    public void setTransacaoInicio(Long transacaoInicio) {
        this.transacaoInicio = transacaoInicio;
    }

    public Long getTransacaoFim() {
        return transacaoFim;
    }

    public void setTransacaoFim(Long transacaoFim) {
        this.transacaoFim = transacaoFim;
    }

    public Date getDataGeracao() {
        return dataGeracao;
    }

    public void setDataGeracao(Date dataGeracao) {
        this.dataGeracao = dataGeracao;
    }

    public Long getQuantidadeRegistros() {
        return quantidadeRegistros;
    }

    public void setQuantidadeRegistros(Long quantidadeRegistros) {
        this.quantidadeRegistros = quantidadeRegistros;
    }

    public UsuarioSistema getOperador() {
        return operador;
    }

    public void setOperador(UsuarioSistema operador) {
        this.operador = operador;
    }
}
