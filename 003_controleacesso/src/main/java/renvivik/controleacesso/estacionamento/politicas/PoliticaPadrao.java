package renvivik.controleacesso.estacionamento.politicas;

import renvivik.controleacesso.model.estacionamento.Fracao;
import renvivik.controleacesso.model.estacionamento.Politica;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;

import java.math.BigDecimal;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Charges a stay by walking the policy's fractions in order. Each fraction before the last is
 * charged once, and the last one repeats until it covers the rest of the stay.
 */
public class PoliticaPadrao implements Politica {

    private PoliticaEstacionamento politica;

    /**
     * 
     * @param horarioEntrada Horário Entrada
     * @param horarioSaida Horário Saída
     * @param offsetPeriodo Tempo já decorrido em minutos, de um período anterior
     * @param cargaDescarga Determina que o veículo está em Carga / Descarga
     * @param consideraToleranciaEntrada Determina se a tolerância de entrada isenta a cobrança
     * @return Valor devido pela estadia
     */
    @Override
    public BigDecimal calculaValorDevido(Date horarioEntrada, Date horarioSaida, int offsetPeriodo, boolean cargaDescarga, boolean consideraToleranciaEntrada) {
        
        // setConfig must be called before any calculation.
        if(politica == null)
            throw new RuntimeException("A configuração da política não foi fornecida");
        DateTime entrada = new DateTime(horarioEntrada);
        DateTime saida = new DateTime(horarioSaida);
        
        // Partial minutes are dropped. An exit before the entry gives a negative count.
        Minutes min = Minutes.minutesBetween(entrada,saida);
        int minutosEstadia = min.getMinutes();
        BigDecimal valorDevido = new BigDecimal(0);
       
        //Verifica se o motorista não ultrapassou a tolerância de entrada
        if(!cargaDescarga) {
            // Inside the entry tolerance the stay is free if the caller asks for it or the policy
            // does not charge within tolerance. Carga/descarga uses its own tolerance and ignores
            // both flags.
            if(minutosEstadia < politica.getToleranciaEntrada() && (consideraToleranciaEntrada || !politica.isCobrarDentroTolerancia())) {
                return valorDevido;
            }
        } else if (minutosEstadia < politica.getToleranciaCargaDescarga()){
            return valorDevido;
        }

        //Percorre as frações disponíveis para realizar os cálculos
        boolean offsetAplicado = false;
        int fracaoCount = politica.getFracoes().size();        
        for(int i=0;i<fracaoCount;i++) {
            Fracao fracao= politica.getFracoes().get(i).getFracao();
            boolean ultimaFracao = i == fracaoCount -1;
            
            // From the second fraction on, a remainder within the payment tolerance ends the
            // calculation with what has already been charged.
            if(minutosEstadia <= politica.getToleranciaPagamento() && i > 0) {
                if(!offsetAplicado) {
                    return valorDevido;
                }
            } else {
                //Na última fração, desconta a tolerância de pagamento
                if (ultimaFracao) {
                    // The payment tolerance is subtracted only here, once, on the last fraction.
                    // Example: 70 remaining minutes, tolerance 10 and a 60-minute fraction give 60
                    // minutes, which is one fraction.
                    if (minutosEstadia > politica.getToleranciaPagamento()) {
                        minutosEstadia -= politica.getToleranciaPagamento();
                    }
                    else if (i > 0) {
                        minutosEstadia = 0;
                    }
                    //Única fração: cobra ao menos uma fração
                    else {
                        // With a single fraction, a stay within the payment tolerance is raised to
                        // one full fraction, so exactly one fraction is charged.
                        minutosEstadia = fracao.getDuracao();
                    }
                }
            }

            //Se houve estadia anterior, desconta o período já considerado
            if(offsetPeriodo > politica.getToleranciaPagamento()) {
                if(!ultimaFracao) {
                    minutosEstadia -= fracao.getDuracao();
                    offsetPeriodo -= fracao.getDuracao();
                    continue;
                } else {
                    minutosEstadia-=offsetPeriodo;
                    if(minutosEstadia < 0) {
                        minutosEstadia = 0;
                    }
                }
            }

            //Na última fração, cobra a quantidade de frações que cobrem o restante da estadia
            if(ultimaFracao) {
                // Example: 95 minutes left with a 30-minute fraction gives ceil(3.17) = 4
                // fractions. Zero minutes gives zero fractions.
                int quantidadeFracoes = (int)Math.ceil((float)minutosEstadia/(float)fracao.getDuracao());
                valorDevido=valorDevido.add(fracao.getValor().multiply(new BigDecimal(quantidadeFracoes)));
                return valorDevido;
            } else {
                //Se a estadia cabe dentro da fração, soma o valor e retorna
                if(minutosEstadia <= fracao.getDuracao()) {
                    valorDevido=valorDevido.add(fracao.getValor());
                    return valorDevido;
                }
                //Retira a fração recém paga para prosseguir
                minutosEstadia-=fracao.getDuracao();
                //Acumula fração com valor total devido
                valorDevido=valorDevido.add(fracao.getValor());
            }
        }
        // This line is reached only when the policy has no fractions, in which case the stay costs
        // zero.
        return valorDevido;
    }

    /**
     * Obtem a duração da primeira fração
     *
     * @return Fração mínima de tempo que pode ser cobrada
     */
    @Override
    public int obtemFracaoMinimaPrimeiroPeriodo() {
        if(politica==null) 
            throw new RuntimeException("A configuração da política não foi fornecida");
        // An empty fraction list fails here.
        return politica.getFracoes().get(0).getFracao().getDuracao();
    }
    

    /**
     * Obtém os minutos restantes da fração em curso no período de pagamento
     * 
     * @param horarioEntrada Horário de entrada do veículo
     * @param horarioSaida Horário de saída do veículo
     * @param toleranciaPagamento Tolerância de pagamento em minutos
     * @return Minutos que restam para a fração acabar, ou zero se estiverem dentro da tolerância
     */
    @Override
    public int obtemMinutosRestantesFracaoPeriodoPagamento(Date horarioEntrada, Date horarioSaida, int toleranciaPagamento) {
        
        if(politica == null) {
            throw new RuntimeException("A configuração da política não foi fornecida");
        }

        DateTime entrada = new DateTime(horarioEntrada);
        DateTime saida = new DateTime(horarioSaida);

        Minutes min = Minutes.minutesBetween(entrada,saida);
        int minutosEstadia = min.getMinutes();
        Fracao fracao = null;

        //Percorre as frações disponíveis para realizar os cálculos
        int fracaoCount = politica.getFracoes().size();
        int minutosRestantes = 0;
        int quantidadeFracoes = 0;
        // Each non-final fraction counts once. If the stay extends beyond it, its duration is
        // removed and the loop moves to the next fraction.
        for(int i=0;i<fracaoCount;i++) {
            fracao = politica.getFracoes().get(i).getFracao();
            boolean ultimaFracao = i == fracaoCount -1;
            //Se não está na última regra, sempre consome uma fração inteira
            if(!ultimaFracao) {
                quantidadeFracoes++;
                if(minutosEstadia > fracao.getDuracao()) {
                    minutosEstadia-=fracao.getDuracao();
                    continue;
                } else {
                    minutosRestantes = fracao.getDuracao()-minutosEstadia;
                    //Minutos restantes dentro da tolerância não contam
                    if(minutosRestantes<=toleranciaPagamento) {
                        return 0;
                    } else {
                        //Sendo o primeiro período...
                        if(i==0) 
                            return minutosRestantes;
                    }
                }
                //Para a última fração, calcula quantas frações foram usadas e os minutos restantes da fração em curso
            } else {
                quantidadeFracoes+=(int)Math.ceil((double)minutosEstadia/(double)fracao.getDuracao());
                // Example: 75 minutes with a 30-minute fraction leaves 15 remaining. An exact
                // multiple such as 60 gives a full 30, not 0. minutosEstadia then becomes 0, which
                // the check below turns into a result of 0.
                minutosRestantes = fracao.getDuracao()-(minutosEstadia%fracao.getDuracao());
                minutosEstadia=fracao.getDuracao()-minutosRestantes;
            }
            //Dentro da tolerância de pagamento, a partir da segunda fração, nada resta
            if(minutosEstadia <= toleranciaPagamento && quantidadeFracoes>1) {
                return 0;
            }
        }
        return minutosRestantes;
    }

    @Override
    public void setConfig(PoliticaEstacionamento politica) {
        this.politica = politica;
    }
}
