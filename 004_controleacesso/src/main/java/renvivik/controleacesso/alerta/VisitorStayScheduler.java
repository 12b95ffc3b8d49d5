package renvivik.controleacesso.alerta;

import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dao.PresenceStateDAO;
import renvivik.controleacesso.dto.EstadoPresencaDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;

import java.util.Date;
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
 * Visitor-only version of the stay check in StayAlertScheduler, with the same period and alert
 * text.
 */
public class VisitorStayScheduler {

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private EventNotifier eventNotifier;

	private PresenceStateDAO presenceDAO;

	private LogAlertaDAO logAlertaDAO;

	public VisitorStayScheduler() {
		eventNotifier = EventBusFactory.getEventBus();
		presenceDAO = new PresenceStateDAO();
		logAlertaDAO = new LogAlertaDAO();
	}

	public void start() {
		// The first check is 30 s after start, then every 300 s on one thread, so runs never
		// overlap. A runtime exception in a check is logged, and later runs still proceed.
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					checkVisitorStays();
				} catch (RuntimeException e) {
					Logger.getLogger(VisitorStayScheduler.class.getName()).log(Level.SEVERE, "Falha ao verificar estadia de visitantes", e);
				}
			}
		}, 30, 300, TimeUnit.SECONDS);
	}

	public void stop() {
		scheduler.shutdown();
	}

	/**
	 * Verifica os visitantes que tem duracao da estadia definida
	 * e emite um alerta para os que excederam essa duracao.
	 */
	private void checkVisitorStays() {
		List<EstadoPresencaDTO> listaVisitantes = presenceDAO.listByUserType("V");
		if (listaVisitantes == null) {
			return;
		}

		// One reference instant for the whole list, so every visitor is measured against the same
		// time.
		Date agora = new Date();

		// No earlier alert is recorded, so each run logs and posts again while the visitor stays
		// past the limit.
		for (EstadoPresencaDTO ep : listaVisitantes) {

			Integer duracaoEstadia = ep.getDuracaoEstadia();

			if (null != duracaoEstadia && duracaoEstadia > 0) { // se tem duracao
				
				Date dataEntrada = ep.getHorarioEntrada();

				if (dataEntrada != null) {
					
					// compara o tempo passado da entrada com a duracao
					
					int minutes = Minutes.minutesBetween(new DateTime(dataEntrada), new DateTime(agora)).getMinutes();

					// minutesBetween counts whole minutes, so 90 min 59 s is 90. The alert starts
					// only once the elapsed minutes strictly exceed the duration.
					if ( minutes > duracaoEstadia ) { // alertar se for maior que a duracao estimada
						
						Date dataExpiracao = new DateTime(dataEntrada).plusMinutes(duracaoEstadia).toDate();
						PrettyTime p = new PrettyTime( Locale.forLanguageTag("pt") ); // tempo passado
						
						//-----------------------------------------------------------------------------
						// salva log de alerta
						//
						LogAlerta logAlerta = new LogAlerta();
						logAlerta.setHorario(new Date());
						logAlerta.setTipo(TipoEventoAlerta.VISITANTE_EXPIRADO);
						logAlerta.setObs("O visitante " + ep.getNome() + " expirou a estadia estimada " + p.formatUnrounded(dataExpiracao));
						
						try{
							logAlertaDAO.novo(logAlerta);
						}catch(Exception e){
							// mesmo com falha ao salvar, o alerta prossegue para os listeners
							Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Falha ao salvar log alerta" , e);
						}
						
						// notifica os listeners
						eventNotifier.post( new VisitorExpiredEvent( logAlerta, (minutes - duracaoEstadia) , dataEntrada ) );
					}
				}
			}
		}

	}

}
