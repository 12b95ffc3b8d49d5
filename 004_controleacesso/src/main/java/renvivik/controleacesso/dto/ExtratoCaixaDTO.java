/*
 * Accumulates a cash statement made of four BigDecimal totals and two lists: one of amounts per
 * FormaPagamento and one of QuantidadePgtoRegra entries. Totals start at zero and lists start
 * empty, so a statement with no movements still reads as zeros and empty lists.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.estacionamento.FormaPagamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExtratoCaixaDTO {

    /**
     * The totals start at BigDecimal.ZERO so callers can add to them without null checks, unless a
     * setter later stores null.
     */
    private BigDecimal                 valorSangria            = BigDecimal.ZERO;
    private BigDecimal                 valorSuprimento         = BigDecimal.ZERO;
    private BigDecimal                 valorTransacoes         = BigDecimal.ZERO;
    private BigDecimal                 valorDesconto           = BigDecimal.ZERO;
    private List<ValorFormaPagamento>  valoresPorFormaPagamento = new ArrayList<>();
    private List<QuantidadePgtoRegra>  quantidadePgtoRegra = new ArrayList<>();

    public BigDecimal getValorSangria() {
        return valorSangria;
    }

    public void setValorSangria(BigDecimal valorSangria) {
        this.valorSangria = valorSangria;
    }

    public BigDecimal getValorSuprimento() {
        return valorSuprimento;
    }

    public void setValorSuprimento(BigDecimal valorSuprimento) {
        this.valorSuprimento = valorSuprimento;
    }

    public BigDecimal getValorTransacoes() {
        return valorTransacoes;
    }

    public void setValorTransacoes(BigDecimal valorTransacoes) {
        this.valorTransacoes = valorTransacoes;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public List<ValorFormaPagamento> getValoresPorFormaPagamento() {
        return valoresPorFormaPagamento;
    }
    
    public List<QuantidadePgtoRegra> getQuantidadePgtoRegra(){
    	return quantidadePgtoRegra;
    }

    public void setQuantidadePgtoRegra(List<QuantidadePgtoRegra> quantidadePgtoRegra){
    	this.quantidadePgtoRegra = quantidadePgtoRegra;
    }
    
    public void setValoresPorFormaPagamento(List<ValorFormaPagamento> valoresPorFormaPagamento) {
        this.valoresPorFormaPagamento = valoresPorFormaPagamento;
    }

    /**
     * Appends without merging: two calls with the same FormaPagamento produce two entries. The
     * entry goes into whatever list is current, including a list supplied earlier through the
     * setter.
     */
    public void adicionaValorPorFormaPagamento(FormaPagamento formaPagamento, BigDecimal valor) {
        this.valoresPorFormaPagamento.add(new ValorFormaPagamento(formaPagamento, valor));
    }
}
