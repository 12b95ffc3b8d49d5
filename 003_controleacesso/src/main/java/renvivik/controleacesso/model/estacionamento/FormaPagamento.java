/*
 * Audited JPA entity for a named payment method, built on ModelNaoDeletavel. Three independent
 * boolean flags mark it as dinheiro, credit card or debit card; nothing ties them together, so a
 * method may carry none, one or several of them.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name="estacionamento_formas_pagamento")
@SequenceGenerator(name = "seq_estacionamento_formas_pagamento", sequenceName = "estacionamento_formas_pagamento_id_seq", allocationSize = 1)
@Auditavel
public class FormaPagamento extends ModelNaoDeletavel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_formas_pagamento")
    private Long id;

    /**
     * Required by bean validation, with a Portuguese message, and limited to 255 characters.
     */
    @NotNull(message = "É necessário preencher o campo nome")
    @Size(max=255)
    private String nome;
    
    /**
     * Primitive boolean plus a non-null column with database default false, so new Java objects
     * and rows inserted outside JPA both start as false.
     */
    @Column(name = "dinheiro", columnDefinition = "boolean default false", nullable = false)
    private boolean dinheiro;
    
    @Column(name = "cartao_credito", columnDefinition = "boolean default false", nullable = false)
    private boolean cartaoCredito;
    
    @Column(name = "cartao_debito", columnDefinition = "boolean default false", nullable = false)
    private boolean cartaoDebito;

    /**
     * No-argument constructor that JPA needs to instantiate loaded rows.
     */
    public FormaPagamento() {
    }

    public FormaPagamento(String nome) {
        this.nome = nome;
    }
    
    /**
     * Parameters take debit before credit, the reverse of the field order, so passing them swapped
     * silently swaps the two card flags.
     */
    public FormaPagamento(String nome, boolean dinheiro, boolean cartaoDebito, boolean cartaoCredito) {
        this.nome = nome;
        this.dinheiro = dinheiro;
        this.cartaoDebito = cartaoDebito;
        this.cartaoCredito = cartaoCredito;
    }

    /**
     * Overrides the base class accessor so it reports this entity's own sequence-generated id.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isDinheiro() {
        return dinheiro;
    }

    public void setDinheiro(boolean dinheiro) {
        this.dinheiro = dinheiro;
    }

    public boolean isCartaoCredito() {
        return cartaoCredito;
    }

    public void setCartaoCredito(boolean cartaoCredito) {
        this.cartaoCredito = cartaoCredito;
    }

    public boolean isCartaoDebito() {
        return cartaoDebito;
    }

    public void setCartaoDebito(boolean cartaoDebito) {
        this.cartaoDebito = cartaoDebito;
    }

}
