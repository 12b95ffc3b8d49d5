package renvivik.controleacesso.alerta;

import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dao.PresenceStateDAO;
import renvivik.controleacesso.dao.TabelaHorarioDAO;
import renvivik.controleacesso.dto.EstadoPresencaDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.TipoEventoAlerta;
import renvivik.controleacesso.util.DataUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Checks visitors ("V") and service providers ("P"). When ATIVO_HORARIO_ALERTA_PRESTADOR is on,
 * providers are alerted only for being on site outside the schedule table, not for exceeding their
 * stay.
 */
public class StayAlertScheduler {

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private EventNotifier eventNotifier;

	private PresenceStateDAO presenceDAO;

	private LogAlertaDAO logAlertaDAO;

	private ConfiguracaoDAO configuracaoDAO;

	private TabelaHorarioDAO tabelaHorarioDAO;

	private FeriadoDAO feriadoDAO;

	public StayAlertScheduler() {
		eventNotifier = EventBusFactory.getEventBus();
		presenceDAO = new PresenceStateDAO();
		logAlertaDAO = new LogAlertaDAO();
		configuracaoDAO = new ConfiguracaoDAO();
		tabelaHorarioDAO = new TabelaHorarioDAO();
		feriadoDAO = new FeriadoDAO();
	}

	public void start() {
		// The first run is 30 s after start, then every 300 s on one thread. A runtime exception in
		// one check is logged, and the other check and later runs still proceed.
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					checkPresences("V");
				} catch (RuntimeException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Falha ao verificar visitantes", e);
				}
				try {
					checkPresences("P");
				} catch (RuntimeException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Falha ao verificar prestadores", e);
				}
			}
		}, 30, 300, TimeUnit.SECONDS);
	}

	public void stop() {
		scheduler.shutdown();
	}

	/**
	 * Verifica os usuarios do tipo informado que tem duracao da estadia definida
	 * e emite um alerta se excederam essa duracao.
	 * Para prestadores de servicos, com o alerta de horario ativo, apenas verifica
	 * se estao no local fora do horario permitido.
	 */
	private void checkPresences(String tipoUsuario) {
		Boolean alertaPrestadorAtivo = configuracaoDAO.obterValorBooleano("ATIVO_HORARIO_ALERTA_PRESTADOR");
		if (tipoUsuario.equals("P") && alertaPrestadorAtivo) {
			checkOutOfHoursPresence(tipoUsuario);
		} else {

			List<EstadoPresencaDTO> listaUsuarios = presenceDAO.listByUserType(tipoUsuario);

			if (listaUsuarios == null) {
				return;
			}

			Date agora = new Date();

			for (EstadoPresencaDTO ep : listaUsuarios) {

				Integer duracaoEstadia = ep.getDuracaoEstadia();

				if (null != duracaoEstadia && duracaoEstadia > 0) { // se tem duracao

					Date dataEntrada = ep.getHorarioEntrada();

					if (dataEntrada != null) {

						// compara o tempo passado da entrada com a duracao

						int minutes = Minutes.minutesBetween(new DateTime(dataEntrada), new DateTime(agora))
								.getMinutes();

						// Only whole minutes count. Entry at 10:00 and now at 11:45 gives 105;
						// with a duration of 90 the event carries 15. Nothing remembers earlier
						// alerts, so each run repeats them while the stay remains exceeded.
						if (minutes > duracaoEstadia) { // alertar se for maior
							// que a duracao estimada

							Date dataExpiracao = new DateTime(dataEntrada).plusMinutes(duracaoEstadia).toDate();
							PrettyTime p = new PrettyTime(Locale.forLanguageTag("pt")); // tempo
							// passado

							// -----------------------------------------------------------------------------
							// salva log de alerta
							//
							LogAlerta logAlerta = new LogAlerta();
							logAlerta.setHorario(new Date());
							if (tipoUsuario.equals("V")) {
								logAlerta.setTipo(TipoEventoAlerta.VISITANTE_EXPIRADO);
								logAlerta.setObs("O visitante " + ep.getNome() + " expirou a estadia estimada "
										+ p.formatUnrounded(dataExpiracao));
							} else {
								logAlerta.setTipo(TipoEventoAlerta.PRESTADOR_EXPIRADO);
								logAlerta.setObs("O Prestador de Serviços " + ep.getNome()
										+ " expirou a estadia estimada " + p.formatUnrounded(dataExpiracao));
							}

							try {
								logAlertaDAO.novo(logAlerta);
							} catch (Exception e) {
								// mesmo com falha ao salvar, o alerta prossegue
								// para os listeners
								Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Falha ao salvar log alerta",
										e);
							}

							// notifica os listeners
							eventNotifier.post(new StayExpiredEvent(logAlerta, (minutes - duracaoEstadia),
									dataEntrada, ep.getTipoUsuario()));
						}
					}
				}
			}
		}
	}

	/**
	 * Verifica se um usuario do tipo informado esta no local fora do
	 * horario permitido
	 */
	private void checkOutOfHoursPresence(String tipoUsuario) {

		// Providers are listed and alerted only while now falls outside every allowed window, and
		// again on each run.
		if (!isWithinAllowedSchedule()) {
			List<EstadoPresencaDTO> listaUsuarios = presenceDAO.listOnSiteByUserType(tipoUsuario);
			if (listaUsuarios == null) {
				return;
			}

			for (EstadoPresencaDTO ep : listaUsuarios) {
				Date dataEntrada = ep.getHorarioEntrada();
				if (dataEntrada != null) {
					// -----------------------------------------------------------------------------
					// salva log de alerta
					//
					LogAlerta logAlerta = new LogAlerta();
					logAlerta.setHorario(new Date());
					if (tipoUsuario.equals("V")) {
						logAlerta.setTipo(TipoEventoAlerta.VISITANTE_EXPIRADO);
						logAlerta
								.setObs("O visitante " + ep.getNome() + " está no local fora do horário permitido");
					} else {
						logAlerta.setTipo(TipoEventoAlerta.PRESTADOR_EXPIRADO);
						logAlerta.setObs("O Prestador de Serviços " + ep.getNome()
								+ " está no local fora do horário permitido");
					}

					try {
						logAlertaDAO.novo(logAlerta);
					} catch (Exception e) {
						// mesmo com falha ao salvar, o alerta prossegue para
						// os listeners
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Falha ao salvar log alerta", e);
					}

					// notifica os listeners
					eventNotifier.post(new StayExpiredEvent(logAlerta, dataEntrada, ep.getTipoUsuario()));
				}
			}
		}
	}

	/**
	 * Returns true only if one item of the configured table covers now. On a holiday only items
	 * flagged feriado count; otherwise only items whose weekday mask includes today. A missing id,
	 * an unknown table or an empty table means not allowed.
	 */
	private boolean isWithinAllowedSchedule() {
		Date agora = new Date();
		// verifica se agora faz parte da tabela de horario configurada
		boolean horarioPermitido = false;

		boolean isFeriado = false;

		List<Feriado> lstFeriados = feriadoDAO.listar().dados;

		for (Feriado f : lstFeriados) {
			Date data2 = f.getDataFeriado();
			if (data2 != null && DataUtil.isSameDay(data2, agora)) {
				isFeriado = true;
			}
		}

		Long idTabelaHorario = configuracaoDAO.getLongValue("TABELA_HORARIO_ALERTA_PRESTADOR");

		if (idTabelaHorario != null) {
			TabelaHorario th = tabelaHorarioDAO.localizarPorId(idTabelaHorario);
			if (th != null) {
				if (th.getHorarios() != null && th.getHorarios().size() != 0) {
					for (ItemTabelaHorario ith : th.getHorarios()) {
						if (isFeriado) {
							if (Boolean.TRUE.equals(ith.getFeriado())) {
								horarioPermitido = true;
							} else {
								horarioPermitido = false;
								continue;
							}
						} else {
							if (matchesWeekday(ith, agora)) {
								horarioPermitido = true;
							} else {
								horarioPermitido = false;
								continue;
							}
						}

						// A matching window ends the loop with horarioPermitido true. A miss
						// resets it, so a later item must match on its own.
						if (verificaIntervaloHorarios(ith.getEntrada(), ith.getSaida(), 0, agora)) {
							// marca como permitido e encerra
							break;
						} else {
							horarioPermitido = false;
						}
					}
				}
			}
		}

		return horarioPermitido;
	}

	private boolean matchesWeekday(ItemTabelaHorario ith, Date d) {
		// Bit n of getDiasdasemana stands for day n, with Sunday as 0. For example, mask 62 (bits
		// 1 to 5) allows Monday to Friday.
		int dia = d.getDay(); // comeca de 0, domingo
		if ((1 << dia & ith.getDiasdasemana()) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o horario d esta dentro do intervalo entre entrada e saida
	 * no mesmo dia. A tolerancia nao e aplicada.
	 */
	private boolean verificaIntervaloHorarios(Date entrada, Date saida, int tolerancia, Date d) {

		// All three calendars take the date fields of d, so only the time of day is compared. Exit
		// uses second 59 so the exit minute is included. Both bounds are strict: 08:00 to 17:30
		// accepts 08:00:01 through 17:30:58.
		Calendar cal_entrada = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), entrada.getHours(),
				entrada.getMinutes(), 0);

		Calendar cal_saida = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), saida.getHours(),
				saida.getMinutes(), 59);

		Calendar cal_date = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(),
				d.getSeconds());

		if (cal_date.getTimeInMillis() > cal_entrada.getTimeInMillis()
				&& cal_date.getTimeInMillis() < cal_saida.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}
}
