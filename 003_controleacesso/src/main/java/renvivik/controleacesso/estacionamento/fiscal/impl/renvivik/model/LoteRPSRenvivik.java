/*
 * Mutable holder for one batch: period dates, generation date, record count, optional total,
 * fiscal settings and transaction list. RPSRenvivik fills it through setters and serializes it
 * whole, so renaming a getter renames the matching JSON property.
 */
package renvivik.controleacesso.estacionamento.fiscal.impl.renvivik.model;

import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.rps.TransacaoRPS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Defines the JSON shape of the Renvivik batch file. Every getter becomes a field when Jackson
 * serializes it.
 */
public class LoteRPSRenvivik {

    /**
     * Primitive, so an unset identifier is written as 0, not null.
     */
    private long identificador;
    /**
     * Date fields keep the caller's object, and getters return that same instance, so later
     * changes to it show up here.
     */
    private Date dataInicio;
    private Date dataFim;
    private Date dataGeracao;
    /**
     * Boxed, unlike the identifier, so when left unset it is written as null.
     */
    private Long quantidadeRegistros;
    /**
     * RPSRenvivik never sets this field, so it is written as null unless another caller fills it.
     */
    private BigDecimal valorTotalServicos;
    private ConfiguracoesFiscais configuracoesFiscais;
    /**
     * Starts empty so adicionarTransacao works before any setter call.
     */
    private List<TransacaoRPS> transacoes = new ArrayList<TransacaoRPS>();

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

    public BigDecimal getValorTotalServicos() {
        return valorTotalServicos;
    }

    public void setValorTotalServicos(BigDecimal valorTotalServicos) {
        this.valorTotalServicos = valorTotalServicos;
    }

    public ConfiguracoesFiscais getConfiguracoesFiscais() {
        return configuracoesFiscais;
    }

    public void setConfiguracoesFiscais(ConfiguracoesFiscais configuracoesFiscais) {
        this.configuracoesFiscais = configuracoesFiscais;
    }

    public List<TransacaoRPS> getTransacoes() {
        return transacoes;
    }

    /**
     * Replaces the list by reference: later adicionarTransacao calls add to the caller's list, and
     * a null argument makes them throw.
     */
    public void setTransacoes(List<TransacaoRPS> transacoes) {
        this.transacoes = transacoes;
    }
    
    public void adicionarTransacao(TransacaoRPS transacao) {
        transacoes.add(transacao);
    }

    /**
     * Returns a primitive long, so Jackson always emits a number for this property.
     */
    public long getIdentificador() {
        return identificador;
    }

    public void setIdentificador(long identificador) {
        this.identificador = identificador;
    }
        
}
