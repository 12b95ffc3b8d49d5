/*
 * Cacheable JPA entity forming one item of a RegraEstacionamento by pairing a
 * PoliticaEstacionamento with a TabelaHorario. All three links load eagerly and cascade only
 * REFRESH, so saving an item persists none of them. The link to the owning rule is a Jackson back
 * reference, so it is left out when the item is serialized.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.model.TabelaHorario;

import com.fasterxml.jackson.annotation.JsonBackReference;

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

@Entity
@Table(name = "estacionamento_item_regra")
@SequenceGenerator(name = "seq_estacionamento_item_regra", sequenceName = "estacionamento_item_regra_id_seq", allocationSize = 1)
@Cacheable(true)
public class ItemRegraEstacionamento {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_item_regra")
    private Long id;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_politica_estacionamento")
    private PoliticaEstacionamento politicaestacionamento;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_tabela_horario")
    private TabelaHorario tabelahorario;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_regra_estacionamento")
    @JsonBackReference(value = "regraestacionamento")
    private RegraEstacionamento regraestacionamento;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PoliticaEstacionamento getPoliticaestacionamento() {
        return politicaestacionamento;
    }

    /**
     * The property name follows the lowercase getter and setter, politicaestacionamento, not this
     * parameter's spelling; renaming the accessors changes the JSON property name.
     */
    public void setPoliticaestacionamento(PoliticaEstacionamento politicaEstacionamento) {
        this.politicaestacionamento = politicaEstacionamento;
    }

    public TabelaHorario getTabelahorario() {
        return tabelahorario;
    }

    public void setTabelahorario(TabelaHorario tabelahorario) {
        this.tabelahorario = tabelahorario;
    }

    /**
     * This back-reference name matches the one on the field; keep all three identical so Jackson
     * treats field, getter and setter as one property paired with the rule's managed reference.
     */
    @JsonBackReference(value = "regraestacionamento")
    public RegraEstacionamento getRegraestacionamento() {
        return regraestacionamento;
    }

    @JsonBackReference(value = "regraestacionamento")
    public void setRegraestacionamento(RegraEstacionamento regraestacionamento) {
        this.regraestacionamento = regraestacionamento;
    }
}
