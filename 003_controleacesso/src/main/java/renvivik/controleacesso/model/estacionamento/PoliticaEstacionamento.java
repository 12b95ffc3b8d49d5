/*
 * Audited, cacheable JPA entity describing a parking charge policy: a nome, a classe string that
 * getClasse defaults to PoliticaPadrao's class name, free-text config and obs, four tolerance
 * values, the cobrarDentroTolerancia flag and an ordered list of PoliticaFracao. The policy owns
 * its fractions: every operation cascades to them, they load eagerly with it, and one removed from
 * the list is deleted as an orphan. Validation needs a nome and at least one fraction.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.estacionamento.politicas.PoliticaPadrao;
import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "estacionamento_politica")
@SequenceGenerator(name = "seq_estacionamento_politica", sequenceName = "estacionamento_politica_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(true)
public class PoliticaEstacionamento extends ModelNaoDeletavel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_politica")
    private Long id;

    @NotNull(message = "É necessário preencher o campo nome.")
    @Size(max = 255)
    private String nome;

    /**
     * No NotNull here: a null classe passes validation and getClasse supplies the default.
     */
    @Size(max = 255)
    private String classe;

    /**
     * Text columns, so config and obs are not capped at 255 like nome.
     */
    @Type(type = "text")
    private String config;

    @Type(type = "text")
    private String obs;

    /**
     * The int field cannot hold null, so an unset tolerance is simply 0, which also matches the
     * column default; the same holds for the other three tolerances.
     */
    @NotNull(message = "É necessário preencher a tolerância de entrada.")
    @Column(name = "tolerancia_entrada", columnDefinition = "int default 0", nullable = false)
    private int toleranciaEntrada;

    @NotNull(message = "É necessário preencher a tolerância de saída.")
    @Column(name = "tolerancia_saida", columnDefinition = "int default 0", nullable = false)
    private int toleranciaSaida;

    @NotNull(message = "É necessário preencher a tolerância de pagamento.")
    @Column(name = "tolerancia_pagamento", columnDefinition = "int default 0", nullable = false)
    private int toleranciaPagamento;

    @NotNull(message = "É necessário preencher a tolerância de carga e descarga.")
    @Column(name = "tolerancia_carga_descarga", columnDefinition = "int default 0", nullable = false)
    private int toleranciaCargaDescarga;

    /**
     * Starts true both in Java and as the column default, unlike the tolerances, which start at 0.
     */
    @Column(name = "cobrar_dentro_tolerancia", columnDefinition = "boolean default true", nullable = false)
    private boolean cobrarDentroTolerancia = true;

    /**
     * Size(min=1) rejects an empty list, and Valid validates each fraction in turn. ordem stores
     * each entry's list index, so load order matches save order; id_politica is a column of the
     * fraction table.
     */
    @Valid
    @Size(min = 1, message = "É necessário adicionar pelo menos uma fração à política")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "id_politica")
    @OrderColumn(name = "ordem", nullable = true)
    private List<PoliticaFracao> fracoes = new ArrayList<>();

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

    /**
     * Lazily fills a null classe with the fully qualified name of PoliticaPadrao,
     * renvivik.controleacesso.estacionamento.politicas.PoliticaPadrao, and stores it; on a managed
     * entity this change is written at the next flush.
     */
    public String getClasse() {
        if (classe == null) {
            classe = PoliticaPadrao.class.getName();
        }
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public int getToleranciaEntrada() {
        return toleranciaEntrada;
    }

    public void setToleranciaEntrada(int toleranciaEntrada) {
        this.toleranciaEntrada = toleranciaEntrada;
    }

    public int getToleranciaSaida() {
        return toleranciaSaida;
    }

    public void setToleranciaSaida(int toleranciaSaida) {
        this.toleranciaSaida = toleranciaSaida;
    }

    public int getToleranciaPagamento() {
        return toleranciaPagamento;
    }

    public void setToleranciaPagamento(int toleranciaPagamento) {
        this.toleranciaPagamento = toleranciaPagamento;
    }

    public List<PoliticaFracao> getFracoes() {
        return fracoes;
    }

    /**
     * On a managed entity, clear and refill the existing list instead: Hibernate rejects replacing
     * an orphanRemoval collection with a new instance when it flushes.
     */
    public void setFracoes(List<PoliticaFracao> fracoes) {
        this.fracoes = fracoes;
    }

    public int getToleranciaCargaDescarga() {
        return toleranciaCargaDescarga;
    }

    public void setToleranciaCargaDescarga(int toleranciaCargaDescarga) {
        this.toleranciaCargaDescarga = toleranciaCargaDescarga;
    }

    public boolean isCobrarDentroTolerancia() {
        return cobrarDentroTolerancia;
    }

    public void setCobrarDentroTolerancia(boolean cobrarDentroTolerancia) {
        this.cobrarDentroTolerancia = cobrarDentroTolerancia;
    }

    
}
