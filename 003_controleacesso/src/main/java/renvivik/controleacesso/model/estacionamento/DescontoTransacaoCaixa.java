/*
 * JPA entity recording one discount applied within a cash transaction: it links a Desconto to its
 * TransacaoCaixa and stores the quantidade, a justificativa, the dadosSegurado text and a monetary
 * valor. The id comes from a database sequence with allocation size 1, so every insert takes the
 * next sequence value instead of drawing from a block reserved in memory.
 */
package renvivik.controleacesso.model.estacionamento;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "estacionamento_desconto_transacao_caixa")
@SequenceGenerator(name = "seq_desconto_transacao_caixa", sequenceName = "desconto_transacao_caixa_id_seq", allocationSize = 1)
public class DescontoTransacaoCaixa {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_desconto_transacao_caixa")
    private Long id;

    /**
     * Eager many-to-one that cascades only REFRESH, so persisting or deleting this row never
     * persists or deletes the linked Desconto.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_desconto")
    private Desconto desconto;

    /**
     * Back reference named "transacao": Jackson skips this field when serializing, which stops the
     * transaction-to-discount link from recursing; the managed side of the pair must use the same
     * name.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_transacao_caixa")
    @JsonBackReference(value = "transacao")
    private TransacaoCaixa transacao;

    private Long quantidade;

    private String justificativa;

    /**
     * Mapped to a text column, so unlike a plain String column its length is not capped.
     */
    @Type(type="text")
    private String dadosSegurado;

    private BigDecimal valor;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TransacaoCaixa getTransacao() {
        return transacao;
    }

    public void setTransacao(TransacaoCaixa transacao) {
        this.transacao = transacao;
    }

    public Desconto getDesconto() {
        return desconto;
    }

    public void setDesconto(Desconto desconto) {
        this.desconto = desconto;
    }

    public Long getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Long quantidade) {
        this.quantidade = quantidade;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public String getDadosSegurado() {
        return dadosSegurado;
    }

    public void setDadosSegurado(String dadosSegurado) {
        this.dadosSegurado = dadosSegurado;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
