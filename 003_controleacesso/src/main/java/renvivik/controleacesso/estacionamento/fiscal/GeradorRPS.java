package renvivik.controleacesso.estacionamento.fiscal;

import renvivik.controleacesso.estacionamento.fiscal.impl.renvivik.RPSRenvivik;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.LoteRPS;
import renvivik.controleacesso.model.estacionamento.rps.TransacaoRPS;

import java.util.List;

public class GeradorRPS {

    private RPSBase rps;
    private ConfiguracoesFiscais config;

    /**
     * fabricaRPS ignores its argument and always returns RPSRenvivik, so the configuration passed
     * here does not choose the output format.
     */
    public GeradorRPS(ConfiguracoesFiscais config) {
        rps = fabricaRPS(config);
        this.config = config;
    }

    private RPSBase fabricaRPS(ConfiguracoesFiscais config) {
        //aqui tem que desenvolver a fabrica de rps

        return new RPSRenvivik();
    }

    /**
     * Returns the bytes produced by the chosen RPSBase unchanged. With RPSRenvivik these are
     * GZIP-compressed JSON.
     */
    public byte[] gerar(List<TransacaoRPS> transacoes, LoteRPS lote) {
        byte[] dadosRPS = rps.gerarRPS(transacoes, lote);

        return dadosRPS;
    }
}
