/*
 * Holds the money, tax and fiscal numbering data of one transaction, together with its tomador and
 * its service description. The only constructor fills every field at once, and plain setters
 * replace single fields afterwards. The getters for the six tax values, the six rates and
 * numeroFiscal turn a null field into zero and store that zero, so callers can do arithmetic on
 * them without null checks. The remaining getters return whatever was stored, null included, and
 * nothing here derives one amount from another.
 */
package renvivik.controleacesso.model.estacionamento.rps;

import renvivik.controleacesso.model.estacionamento.Tomador;

import java.math.BigDecimal;
import java.util.Date;

public class TransacaoRPS {

    private Long id;
    private Date data;
    private BigDecimal valor;
    private BigDecimal desconto;
    private BigDecimal total;
    /**
     * These ZERO initializers only show the intent. The constructor below overwrites every one of
     * them, so a null argument leaves the field null until its getter runs.
     */
    private BigDecimal valorPis = BigDecimal.ZERO;
    private BigDecimal valorCofins = BigDecimal.ZERO;
    private BigDecimal valorIss = BigDecimal.ZERO;
    private BigDecimal valorIr = BigDecimal.ZERO;
    private BigDecimal valorCsll = BigDecimal.ZERO;
    private BigDecimal valorInss = BigDecimal.ZERO;
    /**
     * Rates follow the same rule as the values above. They start as ZERO, the constructor
     * overwrites them, and their getters replace null with zero.
     */
    private BigDecimal aliquotaPis = BigDecimal.ZERO;
    private BigDecimal aliquotaCofins = BigDecimal.ZERO;
    private BigDecimal aliquotaIss = BigDecimal.ZERO;
    private BigDecimal aliquotaIr = BigDecimal.ZERO;
    private BigDecimal aliquotaCsll = BigDecimal.ZERO;
    private BigDecimal aliquotaInss = BigDecimal.ZERO;

    private String descricaoServico;
    private Integer numeroTransacao;
    private Integer numeroFiscal;
    private Integer serieFiscal;
    private Tomador tomador;

    /**
     * The parameter order differs from the field order. numeroTransacao, numeroFiscal and
     * serieFiscal come between valorInss and aliquotaPis, and tomador comes before
     * descricaoServico. Many adjacent parameters are BigDecimal, so swapping two of them still
     * compiles and silently stores amounts in the wrong fields.
     */
    public TransacaoRPS(Long id, Date data, BigDecimal valor, BigDecimal desconto, BigDecimal total,
            BigDecimal valorPis, BigDecimal valorCofins, BigDecimal valorIss, BigDecimal valorIr,
            BigDecimal valorCsll, BigDecimal valorInss, Integer numeroTransacao, Integer numeroFiscal,
            Integer serieFiscal, BigDecimal aliquotaPis, BigDecimal aliquotaCofins, BigDecimal aliquotaIss,
            BigDecimal aliquotaIr, BigDecimal aliquotaCsll, BigDecimal aliquotaInss, Tomador tomador, String descricaoServico) {
        super();
        this.id = id;
        this.data = data;
        this.valor = valor;
        this.desconto = desconto;
        this.total = total;
        this.valorPis = valorPis;
        this.valorCofins = valorCofins;
        this.valorIss = valorIss;
        this.valorIr = valorIr;
        this.valorCsll = valorCsll;
        this.valorInss = valorInss;
        this.aliquotaPis = aliquotaPis;
        this.aliquotaCofins = aliquotaCofins;
        this.aliquotaIss = aliquotaIss;
        this.aliquotaIr = aliquotaIr;
        this.aliquotaCsll = aliquotaCsll;
        this.aliquotaInss = aliquotaInss;
        this.numeroTransacao = numeroTransacao;
        this.numeroFiscal = numeroFiscal;
        this.serieFiscal = serieFiscal;
        this.tomador = tomador;
        this.descricaoServico = descricaoServico;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    /**
     * total is kept exactly as given and never checked against valor and desconto. For example,
     * valor 10, desconto 2 and total 9 are stored unchanged.
     */
    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * Reading this value can change the object. After setValorPis(null), the first getValorPis()
     * writes ZERO into the field and returns it, and every later call returns that same ZERO.
     */
    public BigDecimal getValorPis() {
        if (valorPis == null) {
            valorPis = BigDecimal.ZERO;
        }
        return valorPis;
    }

    public void setValorPis(BigDecimal valorPis) {
        this.valorPis = valorPis;
    }

    public BigDecimal getValorCofins() {
        if (valorCofins == null) {
            valorCofins = BigDecimal.ZERO;
        }
        return valorCofins;
    }

    public void setValorCofins(BigDecimal valorCofins) {
        this.valorCofins = valorCofins;
    }

    public BigDecimal getValorIss() {
        if (valorIss == null) {
            valorIss = BigDecimal.ZERO;
        }
        return valorIss;
    }

    public void setValorIss(BigDecimal valorIss) {
        this.valorIss = valorIss;
    }

    public BigDecimal getValorIr() {
        if (valorIr == null) {
            valorIr = BigDecimal.ZERO;
        }
        return valorIr;
    }

    public void setValorIr(BigDecimal valorIr) {
        this.valorIr = valorIr;
    }

    public BigDecimal getValorCsll() {
        if (valorCsll == null) {
            valorCsll = BigDecimal.ZERO;
        }
        return valorCsll;
    }

    public void setValorCsll(BigDecimal valorCsll) {
        this.valorCsll = valorCsll;
    }

    public BigDecimal getValorInss() {
        if (valorInss == null) {
            valorInss = BigDecimal.ZERO;
        }
        return valorInss;
    }

    public void setValorInss(BigDecimal valorInss) {
        this.valorInss = valorInss;
    }

    public Integer getNumeroTransacao() {
        return numeroTransacao;
    }

    public void setNumeroTransacao(Integer numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

    /**
     * A null numeroFiscal is stored and returned as 0. getNumeroTransacao and getSerieFiscal have
     * no such default and can return null.
     */
    public Integer getNumeroFiscal() {
        if (numeroFiscal == null) {
            numeroFiscal = 0;
        }
        return numeroFiscal;
    }

    public void setNumeroFiscal(Integer numeroFiscal) {
        this.numeroFiscal = numeroFiscal;
    }

    public Tomador getTomador() {
        return tomador;
    }

    public void setTomador(Tomador tomador) {
        this.tomador = tomador;
    }

    /**
     * Same lazy null-to-ZERO write-back as the value getters, applied to the rate.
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

    public String getDescricaoServico() {
        return descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }

    /**
     * Unlike getNumeroFiscal, this can return null.
     */
    public Integer getSerieFiscal() {
        return serieFiscal;
    }

    public void setSerieFiscal(Integer serieFiscal) {
        this.serieFiscal = serieFiscal;
    }
}
