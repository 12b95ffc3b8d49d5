/*
 * Contract for turning a batch's transactions into the bytes of one RPS file.
 */
package renvivik.controleacesso.estacionamento.fiscal;

import renvivik.controleacesso.model.estacionamento.LoteRPS;
import renvivik.controleacesso.model.estacionamento.rps.TransacaoRPS;

import java.util.List;

public abstract class RPSBase {
    
    public abstract byte[] gerarRPS(List<TransacaoRPS> transacoes, LoteRPS lote);
    
}
