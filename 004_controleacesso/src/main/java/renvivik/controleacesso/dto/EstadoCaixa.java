/*
 * Plain public-field holder: a text identifier, a BigDecimal amount and three Long identifiers,
 * all initially null.
 */
package renvivik.controleacesso.dto;

import java.math.BigDecimal;

public class EstadoCaixa {
    public String     identificadorCaixa;
    public BigDecimal valor;
    public Long       identificadorOperador;
    public Long       identificadorSessao;
    public Long       identificadorOperadorFechamento;
}
