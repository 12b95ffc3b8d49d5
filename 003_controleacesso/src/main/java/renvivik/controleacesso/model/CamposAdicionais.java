/*
 * Persistent, cacheable record with five numbered string slots, each paired with an on/off flag of
 * the same number. The class sets no rule between a flag and its string, so a slot can be on while
 * its string is null. Flags are primitive booleans and start false, and strings start null. Ids
 * come from campos_adicionais_id_seq one value at a time, because allocationSize is 1.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "campos_adicionais")
@SequenceGenerator(name = "seq_campos_adicionais", sequenceName = "campos_adicionais_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class CamposAdicionais  extends BaseModel{
    
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_campos_adicionais")
    private Long id;
    /**
     * No Size limit is declared on these strings, so their length is bounded only by the database
     * column.
     */
    private String campo1;
    private String campo2;
    private String campo3;
    private String campo4;
    private String campo5;
    /**
     * These flags are primitive booleans, so unlike the strings they can never hold null.
     */
    private boolean campo1Ativo;
    private boolean campo2Ativo;
    private boolean campo3Ativo;
    private boolean campo4Ativo;
    private boolean campo5Ativo;

    public boolean isCampo1Ativo() {
        return campo1Ativo;
    }

    public void setCampo1Ativo(boolean campo1Ativo) {
        this.campo1Ativo = campo1Ativo;
    }

    public boolean isCampo2Ativo() {
        return campo2Ativo;
    }

    public void setCampo2Ativo(boolean campo2Ativo) {
        this.campo2Ativo = campo2Ativo;
    }

    public boolean isCampo3Ativo() {
        return campo3Ativo;
    }

    public void setCampo3Ativo(boolean campo3Ativo) {
        this.campo3Ativo = campo3Ativo;
    }

    public boolean isCampo4Ativo() {
        return campo4Ativo;
    }

    public void setCampo4Ativo(boolean campo4Ativo) {
        this.campo4Ativo = campo4Ativo;
    }

    public boolean isCampo5Ativo() {
        return campo5Ativo;
    }

    public void setCampo5Ativo(boolean campo5Ativo) {
        this.campo5Ativo = campo5Ativo;
    }

    public String getCampo1() {
        return campo1;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public String getCampo2() {
        return campo2;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }

    public String getCampo3() {
        return campo3;
    }

    public void setCampo3(String campo3) {
        this.campo3 = campo3;
    }

    public String getCampo4() {
        return campo4;
    }

    public void setCampo4(String campo4) {
        this.campo4 = campo4;
    }

    public String getCampo5() {
        return campo5;
    }

    public void setCampo5(String campo5) {
        this.campo5 = campo5;
    }

    /**
     * Supplies the sequence-generated key to the getId declared in BaseModel.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    
}
