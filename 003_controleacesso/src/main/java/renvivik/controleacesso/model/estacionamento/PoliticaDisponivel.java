/*
 * Cacheable JPA entity naming a policy option by nome and a classe string, with an optional
 * configWindow string; nome and classe are required and each of the three holds at most 255
 * characters.
 */
package renvivik.controleacesso.model.estacionamento;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "estacionamento_politicas_disponiveis")
@SequenceGenerator(name = "seq_estacionamento_politicas_disponiveis", sequenceName = "estacionamento_politicas_disponiveis_id_seq", allocationSize = 1)
@Cacheable(true)
public class PoliticaDisponivel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_politicas_disponiveis")
    private Long id;

    @NotNull(message = "É necessário preencher o campo nome.")
    @Size(max=255)
    private String nome;
    
    /**
     * Stored as plain text; nothing here checks that it names an existing class or a Politica
     * implementation.
     */
    @NotNull(message = "É necessário fornecer a classe")
    @Size(max=255)
    private String classe;
    
    /**
     * Lacks NotNull, so unlike the other two strings it may be left null.
     */
    @Size(max=255)
    private String configWindow;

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

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getConfigWindow() {
        return configWindow;
    }

    public void setConfigWindow(String configWindow) {
        this.configWindow = configWindow;
    }

}
