/*
 * Mutable settings bean describing five custom fields and which standard fields are switched on
 * for two groups, us and vis. Each custom field is a campoN label paired with a cativoN flag. The
 * twelve us/vis booleans cover Nome, Cartao, CPF, RG, Placa and Expiracao for each group. Every
 * boolean starts false and every label starts null, and no method checks one value against
 * another.
 */
package renvivik.controleacesso.dto;

public class EspecificFieldsDTO {
    /**
     * Slots are numbered 1 to 5, each with a matching cativo flag. Adding a sixth slot means
     * adding both fields and their accessor pairs, because bean mapping works through the getters
     * and setters rather than the private fields.
     */
    private String  campo1;
    private boolean cativo1;

    private String  campo2;
    private boolean cativo2;

    private String  campo3;
    private boolean cativo3;

    private String  campo4;
    private boolean cativo4;

    private String  campo5;
    private boolean cativo5;

    /**
     * These boolean getters use the is prefix, so the bean property names come out equal to the
     * field names; for example, isUsNome maps to usNome and isVisCPF maps to visCPF.
     */
    private boolean usNome, usCartao, usCPF, usRG, usPlaca, usExpiracao, visNome, visCartao,
            visCPF, visRG, visPlaca, visExpiracao;

    /**
     * The explicit no-argument constructor lets bean frameworks create an instance before calling
     * the setters, so any constructor added later must keep this one alongside it.
     */
    public EspecificFieldsDTO() {
    }

    public boolean isUsNome() {
        return usNome;
    }

    public void setUsNome(boolean usNome) {
        this.usNome = usNome;
    }

    public boolean isUsCartao() {
        return usCartao;
    }

    public void setUsCartao(boolean usCartao) {
        this.usCartao = usCartao;
    }

    public boolean isUsCPF() {
        return usCPF;
    }

    public void setUsCPF(boolean usCPF) {
        this.usCPF = usCPF;
    }

    public boolean isUsRG() {
        return usRG;
    }

    public void setUsRG(boolean usRG) {
        this.usRG = usRG;
    }

    public boolean isUsPlaca() {
        return usPlaca;
    }

    public void setUsPlaca(boolean usPlaca) {
        this.usPlaca = usPlaca;
    }

    public boolean isUsExpiracao() {
        return usExpiracao;
    }

    public void setUsExpiracao(boolean usExpiracao) {
        this.usExpiracao = usExpiracao;
    }

    public boolean isVisNome() {
        return visNome;
    }

    public void setVisNome(boolean visNome) {
        this.visNome = visNome;
    }

    public boolean isVisCartao() {
        return visCartao;
    }

    public void setVisCartao(boolean visCartao) {
        this.visCartao = visCartao;
    }

    public boolean isVisCPF() {
        return visCPF;
    }

    public void setVisCPF(boolean visCPF) {
        this.visCPF = visCPF;
    }

    public boolean isVisRG() {
        return visRG;
    }

    public void setVisRG(boolean visRG) {
        this.visRG = visRG;
    }

    public boolean isVisPlaca() {
        return visPlaca;
    }

    public void setVisPlaca(boolean visPlaca) {
        this.visPlaca = visPlaca;
    }

    public boolean isVisExpiracao() {
        return visExpiracao;
    }

    public void setVisExpiracao(boolean visExpiracao) {
        this.visExpiracao = visExpiracao;
    }

    public String getCampo1() {
        return campo1;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public boolean isCativo1() {
        return cativo1;
    }

    public void setCativo1(boolean cativo1) {
        this.cativo1 = cativo1;
    }

    public String getCampo2() {
        return campo2;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }

    public boolean isCativo2() {
        return cativo2;
    }

    public void setCativo2(boolean cativo2) {
        this.cativo2 = cativo2;
    }

    public String getCampo3() {
        return campo3;
    }

    public void setCampo3(String campo3) {
        this.campo3 = campo3;
    }

    public boolean isCativo3() {
        return cativo3;
    }

    public void setCativo3(boolean cativo3) {
        this.cativo3 = cativo3;
    }

    public String getCampo4() {
        return campo4;
    }

    public void setCampo4(String campo4) {
        this.campo4 = campo4;
    }

    public boolean isCativo4() {
        return cativo4;
    }

    public void setCativo4(boolean cativo4) {
        this.cativo4 = cativo4;
    }

    public String getCampo5() {
        return campo5;
    }

    public void setCampo5(String campo5) {
        this.campo5 = campo5;
    }

    public boolean isCativo5() {
        return cativo5;
    }

    public void setCativo5(boolean cativo5) {
        this.cativo5 = cativo5;
    }
}
