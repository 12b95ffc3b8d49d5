/*
 * Plain holder for a session's Long id, an Integer sessaoCaixa value and a Date, with getters and
 * setters only; every field starts null until a setter runs.
 */
package renvivik.controleacesso.dto;

import java.util.Date;

public class SessaoDTO {

    private Long idSessao;
    private Integer sessaoCaixa;
    private Date data;

    public Long getIdSessao() {
        return idSessao;
    }

    public void setIdSessao(Long idSessao) {
        this.idSessao = idSessao;
    }

    public Integer getSessaoCaixa() {
        return sessaoCaixa;
    }

    public void setSessaoCaixa(Integer sessaoCaixa) {
        this.sessaoCaixa = sessaoCaixa;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

}
