package renvivik.controleacesso.estacionamento;

import renvivik.controleacesso.estacionamento.regrasdesempate.PoliticaMomentoEntrada;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Desconto;
import renvivik.controleacesso.model.estacionamento.Politica;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;
import renvivik.controleacesso.model.estacionamento.RegraDesempate;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

/**
 * Calcula a cobrança de um ticket avulso pela regra de estacionamento: a regra de desempate da
 * regra escolhe a política da estadia, a classe da política calcula o valor pelas frações e os
 * minutos que restam da fração paga; os descontos se aplicam pelo tipo e o valor já pago é
 * descontado, sem ficar abaixo de zero.
 */
public class CalculadoraCobranca {

	private static CalculadoraCobranca instancia;

	private CalculadoraCobranca() {
	}

	public static synchronized CalculadoraCobranca getInstance() {
		if (instancia == null) {
			instancia = new CalculadoraCobranca();
		}
		return instancia;
	}

	/**
	 * @param usuario Ticket avulso (entrada, ponto de acesso e tipo)
	 * @param horaCalculo Momento até o qual a estadia é cobrada
	 * @param regra Regra de estacionamento; null usa a regra do setor do ponto para o tipo do ticket
	 * @param valorPago Valor já pago pelo ticket (null é zero)
	 * @param descontos Descontos a aplicar (null é nenhum). Permanência inicial e final são minutos
	 * tirados do início ou do fim da estadia; porcentagem e valor reduzem o valor calculado
	 * @param feriados Feriados considerados pelas tabelas de horário
	 * @param cargaDescarga Veículo em carga / descarga
	 * @param toleranciaEntrada Se a tolerância de entrada isenta a cobrança
	 * @return Valor devido e minutos restantes da fração paga
	 */
	public Cobranca calcular(UsuarioAvulso usuario, Date horaCalculo, RegraEstacionamento regra, BigDecimal valorPago,
			List<Desconto> descontos, List<Feriado> feriados, boolean cargaDescarga, boolean toleranciaEntrada) {
		if (regra == null) {
			regra = usuario.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(usuario.getTipo());
			if (regra == null) {
				throw new RuntimeException("Não existe regra de estacionamento associada ao ponto");
			}
		}

		PoliticaEstacionamento politicaEstacionamento = criarRegraDesempate(regra).desempata(usuario.getEntrada(), horaCalculo, feriados, regra);
		if (politicaEstacionamento == null) {
			throw new RuntimeException("Nenhuma política da regra " + regra.getNome() + " se aplica à estadia");
		}
		Politica politica = (Politica) instanciar(politicaEstacionamento.getClasse());
		politica.setConfig(politicaEstacionamento);

		//Descontos de permanência encurtam a estadia cobrada
		long entrada = usuario.getEntrada().getTime();
		long saida = horaCalculo.getTime();
		if (descontos != null) {
			for (Desconto d : descontos) {
				if (d.getTipoDesconto() == Desconto.TipoDesconto.PERMANENCIA_INICIAL) {
					entrada += d.getValor().longValue() * 60000L;
				} else if (d.getTipoDesconto() == Desconto.TipoDesconto.PERMANENCIA_FINAL) {
					saida -= d.getValor().longValue() * 60000L;
				}
			}
		}

		BigDecimal valor = BigDecimal.ZERO;
		int tempoLiberado = 0;
		if (saida > entrada) {
			valor = politica.calculaValorDevido(new Date(entrada), new Date(saida), 0, cargaDescarga, toleranciaEntrada);
			if (valor.signum() > 0) {
				tempoLiberado = politica.obtemMinutosRestantesFracaoPeriodoPagamento(new Date(entrada), new Date(saida),
						politicaEstacionamento.getToleranciaPagamento());
			}
		}

		if (descontos != null) {
			for (Desconto d : descontos) {
				if (d.getTipoDesconto() == Desconto.TipoDesconto.PORCENTAGEM) {
					BigDecimal fator = new BigDecimal(100).subtract(d.getValor());
					valor = valor.multiply(fator).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
				}
			}
			for (Desconto d : descontos) {
				if (d.getTipoDesconto() == Desconto.TipoDesconto.VALOR) {
					valor = valor.subtract(d.getValor());
				}
			}
		}

		if (valorPago != null) {
			valor = valor.subtract(valorPago);
		}
		if (valor.signum() < 0) {
			valor = BigDecimal.ZERO;
		}
		return new Cobranca(valor, tempoLiberado);
	}

	/**
	 * A regra sem regra de desempate escolhe a política pelo momento de entrada.
	 */
	private RegraDesempate criarRegraDesempate(RegraEstacionamento regra) {
		if (regra.getRegraDesempate() == null) {
			return new PoliticaMomentoEntrada();
		}
		return (RegraDesempate) instanciar(regra.getRegraDesempate().getClasse());
	}

	private Object instanciar(String classe) {
		try {
			return Class.forName(classe).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Falha ao instanciar a classe " + classe, e);
		}
	}
}
