/*
 * Describes an access point: a named, cacheable entry with a direction type and a port, address,
 * camera data and an optional Setor. Its flags cover direction support, remote opening, presence
 * and vacancy updates, visitor deactivation and a printer. Equality and hashing use the name,
 * while sorting uses the id, so two points sharing a name count as one in hash sets even if their
 * ids differ. Some Boolean getters turn a null column into a default and store it; others return
 * the raw value, which may be null.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Criterio;
import renvivik.controleacesso.jpa.annotations.PropertyFilter;
import renvivik.controleacesso.model.estacionamento.Setor;

import javax.persistence.Cacheable;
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
import javax.validation.constraints.Size;

/**
 * Classe Modelo que representa um Ponto de Acesso ao Ambiente
 */
@Entity
@Table(name = "pontos_acesso")
@SequenceGenerator(name = "seq_pontos_acesso", sequenceName = "pontos_acesso_id_seq", allocationSize = 1)
@Cacheable(true)
@Criterio(condicoes = {
    @PropertyFilter(property = "ativo", value = "true")       
})
public class PontoAcesso extends ModelNaoDeletavel implements Comparable<PontoAcesso> {

    private static final long serialVersionUID = -7363885502961304353L;
    public static final int ENTRADA = 0;
    public static final int SAIDA = 1;
    public static final int INDIFERENTE = 2;
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_pontos_acesso")
    private Long id;
    @Size(max = 255)
    private String nome;
    private Integer tipo;
    private Boolean ativo;
    private Boolean suportaSentido = false;
    private Boolean remotoEntrada;
    private Boolean remotoSaida;
    private Integer porta;
    private String obs;
    private Boolean alteraPresenca = false;
    private Boolean alteraVagas = true;
    private Boolean inativaVisitante = false;
    private String cameraId;
    private String cameraDescricao;
    @Size(max = 255)
    private String endereco;
    private Boolean impressora;
    // Only REFRESH cascades, so the Setor must be saved on its own. It is loaded together with the
    // point.
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_setor")
    private Setor setor;

    // Runs after the field initialisers, so suportaSentido, alteraVagas and inativaVisitante keep
    // their initial values. remotoEntrada, remotoSaida and impressora have no default and stay
    // null until set.
    public PontoAcesso() {
        alteraPresenca = false;
        ativo = true;
    }

    public Long getId() {
        return id;

    }

    public void setId(Long id) {
        this.id = id;
    }

    // No null default here: callers get null when the column is empty, so compare with
    // Boolean.TRUE rather than unboxing.
    public Boolean getRemotoEntrada() {
        return remotoEntrada;
    }

    public void setRemotoEntrada(Boolean remotoEntrada) {
        this.remotoEntrada = remotoEntrada;
    }

    public Boolean getRemotoSaida() {
        return remotoSaida;
    }

    public void setRemotoSaida(Boolean remotoSaida) {
        this.remotoSaida = remotoSaida;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    // Returns null when no name is set.
    @Override
    public String toString() {
        return nome;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public Integer getPorta() {
        return porta;
    }

    public void setPorta(Integer porta) {
        this.porta = porta;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    // Returns the raw Boolean, unlike isSuportaSentido. It is true for new points but can be null
    // on loaded rows.
    public Boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PontoAcesso)) {
            return false;
        } else {
            // Two points with the same non-null name are equal whatever their ids. A point with no
            // name is equal only to itself.
            return getNome() != null && getNome().equals(((PontoAcesso) obj).getNome());
        }
    }

    @Override
    public int hashCode() {
        // 7*31 = 217 plus the name's hash, which matches equals: equal names give equal hashes,
        // and a null name gives 217.
        int hash = 7;
        hash = 31 * hash + (this.nome != null ? this.nome.hashCode() : 0);
        return hash;
    }

    public Boolean isSuportaSentido() {
        if (suportaSentido == null) {
            suportaSentido = false;
        }
        return suportaSentido;
    }

    public void setSuportaSentido(Boolean suportaSentido) {
        this.suportaSentido = suportaSentido;
    }

    @Override
    public int compareTo(PontoAcesso o) {
        // Orders by id, ascending. Both points need an id, because a null on either side throws
        // NullPointerException. Since equals uses the name, this can return non-zero for two
        // points that are equal.
        return getId().compareTo(o.getId());
    }

    public Setor getSetor() {
        return setor;
    }

    public void setSetor(Setor setor) {
        this.setor = setor;
    }

    public Boolean getAlteraPresenca() {
        if (alteraPresenca == null) {
            alteraPresenca = false;
        }
        return alteraPresenca;
    }

    public void setAlteraPresenca(Boolean alteraPresenca) {
        this.alteraPresenca = alteraPresenca;
    }

    // Unlike the other flags, a null here means true.
    public Boolean getAlteraVagas() {
        if (alteraVagas == null) {
            alteraVagas = true;
        }
        return alteraVagas;
    }

    public void setAlteraVagas(Boolean alteraVagas) {
        this.alteraVagas = alteraVagas;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraDescricao() {
        return cameraDescricao;
    }

    public void setCameraDescricao(String cameraDescricao) {
        this.cameraDescricao = cameraDescricao;
    }

    public Boolean getInativaVisitante() {
        if (inativaVisitante == null) {
            inativaVisitante = false;
        }
        return inativaVisitante;
    }

    public void setInativaVisitante(Boolean inativaVisitante) {
        this.inativaVisitante = inativaVisitante;
    }

    public Boolean getImpressora() {
        return impressora;
    }

    public void setImpressora(Boolean impressora) {
        this.impressora = impressora;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
