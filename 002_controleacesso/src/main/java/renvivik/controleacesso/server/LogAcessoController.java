package renvivik.controleacesso.server;

import renvivik.controleacesso.api.AcaoAcesso;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.GrupoVagasDAO;
import renvivik.controleacesso.dao.LogAcessoSimplificadoDAO;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dao.VisitaDAO;
import renvivik.controleacesso.dao.VisitanteDAO;
import renvivik.controleacesso.dao.condominio.ApartamentoDAO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.model.Destino;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.ItemPerfilAcesso;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.LogAcessoSimplificado;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TipoEventoAcesso;
import renvivik.controleacesso.model.TipoEventoAlerta;
import renvivik.controleacesso.model.UsuarioAviso;
import renvivik.controleacesso.model.Visita;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.model.condominio.TipoVeiculo;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.monitoring.MonitoringEvent;
import renvivik.controleacesso.util.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton que decide o acesso de cartões nos pontos de acesso e registra os eventos de acesso.
 *
 */
public class LogAcessoController {

    /**
     * Shared between the threads that call enfileirar and the consumer thread. A
     * LinkedBlockingQueue built without a capacity is bounded only by Integer.MAX_VALUE, so put
     * rarely waits, and logs are saved in the order they were queued.
     */
    protected BlockingQueue<LogAcessoSimplificado> filaEventos = new LinkedBlockingQueue<>();
    /**
     * Created together with the singleton but started only by applicationStartup. A Thread can be
     * started once, so a second startup call throws IllegalThreadStateException.
     */
    private Thread consumerThread = new Thread(new ConsumidorEventos());
    private PontoAcessoDAO pontoAcessoDAO = new PontoAcessoDAO();
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();
    private UsuarioDAO usuarioDAO = new UsuarioDAO();
    private VisitanteDAO visitanteDAO = new VisitanteDAO();
    private VisitaDAO visitaDAO = new VisitaDAO();
    private FeriadoDAO feriadoDAO = new FeriadoDAO();
    private LogAcessoSimplificadoDAO logAcessoDAO = new LogAcessoSimplificadoDAO();
    private GrupoVagasDAO grupoVagasDAO = new GrupoVagasDAO();
    /**
     * Shared singleton whose antipassback status and group vacancy checks are read and updated
     * from decidirAcesso, verificarPermissao and registrarManual.
     */
    private AntipassbackController antipassbackController = AntipassbackController.getInstance();
    /**
     * This instance's own presence tracker. It receives entries and exits only for points flagged
     * to alter presence.
     */
    private PresencaController presencaController = new PresencaController();
    private EventNotifier eventNotifier = EventBusFactory.getEventBus();
    private LogAlertaDAO logAlertaDAO = new LogAlertaDAO();
    private ApartamentoDAO apartamentoDAO = new ApartamentoDAO();
    /**
     * Written only as false in this class, so the consumer loop condition stays true and the loop
     * ends through an interrupt.
     */
    private boolean running = false;

    private static Logger logger = Logger.getLogger(LogAcessoController.class.getName());

    /**
     * The single consumer. It takes logs from filaEventos one at a time and saves them with
     * logAcessoDAO, so database writes happen away from the thread that decided the access.
     */
    private class ConsumidorEventos implements Runnable {

        @Override
        public void run() {
            while (!running) {
                try {
                    // take blocks until a log arrives. An interrupt while it waits, or one already
                    // pending from applicationShutdown, raises InterruptedException and ends the
                    // loop.
                    LogAcessoSimplificado la = filaEventos.take();
                    if (la != null) {
                        // Repeats the filter in enfileirar: permitted reads with tipoacesso 9 or
                        // 15 are never saved.
                        if (la.getAcao() == 1 && (la.getTipoacesso() == 9 || la.getTipoacesso() == 15)) {
                            continue;
                        }
                        logAcessoDAO.novo(la);
                    }
                } catch (InterruptedException ex) {
                    // Leaves the loop. Logs still waiting in the queue at this point are not
                    // written by this thread.
                    break;
                } catch (Exception e) {
                    // Any other failure, such as a database error, loses only that one log, and
                    // the loop goes on to the next.
                    logger.log(Level.SEVERE, "Não foi possível salvar o evento de acesso.", e);
                }
            }
        }
    }

    /**
     * Must run once after the singleton exists for queued logs to reach the database. Before that,
     * enfileirar still fills the queue and posts to the event bus.
     */
    public void applicationStartup() {
        logger.info("Iniciando Event Consumer");
        if (consumerThread != null) {
            consumerThread.start();
        }
    }

    /**
     * Interrupts the consumer and waits for it with join. If the calling thread is interrupted
     * during that wait, the wait is dropped silently. Called before applicationStartup, join on
     * the unstarted thread returns at once.
     */
    public void applicationShutdown() {
        logger.info("Finalizando LogAcessoController");
        running = false;
        consumerThread.interrupt();
        try {
            consumerThread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Private, so the eager static instance below is the only one.
     */
    private LogAcessoController() {
    }

    /**
     * Built during class initialisation. This also runs every field initialiser above: all the
     * DAOs, the antipassback controller lookup and the event bus lookup.
     */
    private static LogAcessoController logAcessoController = new LogAcessoController();

    public static LogAcessoController getInstance() {
        return logAcessoController;
    }

    /**
     * Converts a batch of stored controller records and saves the resulting logs straight through
     * logAcessoDAO on the caller's thread, bypassing the queue, the event bus and any permission
     * check. Records that criarLogAcesso turns into null are skipped. The result is true whenever
     * the loop finishes, and a DAO exception stops the remaining records.
     */
    public boolean registrarEventos(List<AccessRecord> list, Dispositivo dispositivo) {
        LogAcessoSimplificado log = null;
        AccessRecord registro = null;
        for (int i = 0; i < list.size(); i++) {
            registro = list.get(i);
            log = criarLogAcesso(registro, dispositivo);
            if (log != null) {
                logAcessoDAO.novo(log);
            }
        }
        return true;
    }

    /**
     * Builds a log from a stored controller record without deciding access itself. The verdict is
     * whatever the controller recorded in bit 0x0080.
     */
    private LogAcessoSimplificado criarLogAcesso(AccessRecord registro, Dispositivo dispositivo) {
        int portnum = 0;
        boolean permitido = false;
        String cardnum = String.valueOf(registro.cardNumber);
        // Records carrying bit 0x2000 or bit 0x20 produce no log at all.
        if ((registro.status & 0x2000) > 0) {
            return null;
        }
        if ((registro.status & 0x20) > 0) {
            return null;
        }
        // The port is the lowest of bits 0x01 to 0x08 that is set, and stays 0 when none is.
        // Example: status 0x06 has 0x02 as its lowest such bit, giving port 1.
        if ((registro.status & 0x01) > 0) {
            portnum = 0;
        } else if ((registro.status & 0x02) > 0) {
            portnum = 1;
        } else if ((registro.status & 0x04) > 0) {
            portnum = 2;
        } else if ((registro.status & 0x08) > 0) {
            portnum = 3;
        }

        // Bit 0x0080 clear means the controller let the card through. This flag alone decides the
        // action written at the end, replacing whatever the branches below set.
        if ((registro.status & 0x0080) == 0) {
            permitido = true;
        }

        // The year is stored as an offset from 2000 and the month as 1 to 12, while Calendar
        // months count from 0, so month 3 becomes index 2. Only the listed fields are set, so
        // milliseconds keep the value of the current clock.
        Calendar cal = Calendar.getInstance();
        cal.set(2000 + registro.time.year, registro.time.month - 1, registro.time.day, registro.time.hour,
                registro.time.minute, registro.time.second);
        Date horario = cal.getTime();

        LogAcessoSimplificado la = new LogAcessoSimplificado();
        PontoAcesso pa = null;
        // With no point for this device and port, the log is saved with a null point and gets no
        // tipoacesso from it.
        pa = pontoAcessoDAO.localizarPorDispositivoEPorta(dispositivo, portnum);
        if (pa != null) {
            if (pa.getTipo() != null) {
                la.setTipoacesso(pa.getTipo());
            }
        }
        // The lookup can return null for an unknown card, in which case the log carries only the
        // card number.
        UsuarioValidacaoDTO u = usuarioDAO.buscarValidacaoPorCartao(cardnum, true);
        la.setUsuario(u);
        la.setCartao(cardnum);
        la.setAcao(0);

        // Status bits are tested in a fixed order and the first one set picks tipoacesso, so a
        // record with both 0x0040 and 0x0100 is typed 3. If none matches and the device model is
        // not 14, the point's own tipo stays.
        if ((registro.status & 0x0040) > 0) {
            la.setTipoacesso(3);
        } else if ((registro.status & 0x0100) > 0) {
            la.setTipoacesso(6);
        } else if ((registro.status & 0x0010) > 0) {
            la.setAcao(1);
            la.setTipoacesso(4);
        } else if ((registro.status & 0x0020) > 0) {
            la.setTipoacesso(5);
        } else if ((registro.status & 0x0200) > 0) {
            // Under bit 0x0200, extended bit 2 chooses type 7 over type 11.
            if ((registro.extended & 2) > 0) {
                la.setTipoacesso(7);
            } else {
                la.setTipoacesso(11);
            }
        } else if ((registro.status & 0x0800) > 0) {
            la.setTipoacesso(10);
            la.setAcao(0);
        } else if ((registro.status & 0x0400) > 0) {
            if ((registro.status & 0x8000) > 0) {
                la.setTipoacesso(15);
            } else {
                la.setTipoacesso(9);
            }
        } else if ((registro.status & 0x1000) > 0 || dispositivo.getModelo() == 14) {
            la.setAcao(1);
            switch (registro.extended) {
                case 1:
                    la.setTipoacesso(0);
                    break;
                case 2:
                    la.setTipoacesso(1);
                    break;
                default:
                    la.setTipoacesso(2);
            }
        }

        // The observation names the device through its toString.
        la.setObs("Capturado de " + dispositivo.toString());
        la.setPontoAcesso(pa);
        la.setDatahora(horario);
        la.setAcao(permitido ? 1 : 0);
        return la;
    }

    /**
     * Public entry for logs built elsewhere. It goes through enfileirar, so the same skip rule and
     * event posts apply.
     */
    public void registrarLog(LogAcessoSimplificado la) {
        enfileirar(la);
    }

    /**
     * Decides one card read at a point. options carries the record status bits, extendedStatus the
     * extended byte and vacancyStatus the vacancy count reported by the controller. Paths that
     * reach enfileirar are logged, and the antipassback lock logs its own denial; early IGNORAR
     * returns are not.
     * PERMITIDO and PERMITIDO_ALARME need a permission check, and PERMITIDO_OFFLINE needs offline
     * mode.
     */
    public AcaoAcesso decidirAcesso(String cardid, String obs, Date datetime, Dispositivo disp, int porta, int options,
            int extendedStatus, int vacancyStatus, UsuarioSistema usuarioSistema, String placa,
            Boolean abertoViaSoftware) {
        boolean permitir = false;
        boolean verificarPermissao = false;
        boolean manterAlarme = false;
        boolean offline = false;
        boolean apenasLeitura = false;
        boolean naoResponder = false;

        // 0xFF (255) is the vacancy count returned unless the point alters vacancies and the user
        // has a count of their own.
        int numeroVagasAtual = 0xFF;
        // 'T' is the default vehicle type passed to verificarPermissao. It becomes 'C' or 'M' only
        // from extendedStatus 8 or 16 under bit 0x2000.
        char tipoVeiculo = 'T';

        // Receives the direction that verificarPermissao and the antipassback controller write
        // into it. Only that direction is read back, for the PERMITIDO replies.
        AcaoAcesso tempAcao = new AcaoAcesso(AcaoAcesso.Acao.NEGADO, 0, numeroVagasAtual);

        LogAcessoSimplificado la = new LogAcessoSimplificado();
        // A null point sends the read to the final else branch, which logs a NEGADO_PONTO_INATIVO
        // denial.
        PontoAcesso pa = pontoAcessoDAO.localizarPorDispositivoEPorta(disp, porta);
        if (pa != null) {
            if (pa.getTipo() != null) {
                la.setTipoacesso(pa.getTipo());
            }

            // cardid must parse as a long, otherwise NumberFormatException leaves this method. A
            // zero card with bit 0x0020 is ignored without any log.
            if (Long.parseLong(cardid) == 0 && (options & 0x0020) > 0) {
                return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
            }

            // Under bit 0x2000, extendedStatus carries a vehicle or report code. Values 8 and 16
            // set the vehicle type, 1 is ignored, and 3 posts a card-count event and returns
            // IGNORAR. Other values fall through unchanged.
            if ((options & 0x2000) > 0) {
                switch (extendedStatus) {
                    case 8:
                        tipoVeiculo = 'C';
                        break;
                    case 16:
                        tipoVeiculo = 'M';
                        break;
                    case 1:
                        return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
                    case 3:
                        eventNotifier.post(new LogEventoDispositivo(disp, TipoEventoDispositivo.CONTAGEM_CARTOES, datetime));
                        return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
                }

            }

            UsuarioValidacaoDTO u1 = null;
            // With bit 0x2000 and extended bit 0x20 set, the identifier is looked up as a password
            // instead of a card number.
            if ((options & 0x2000) != 0 && (extendedStatus & 0x20) != 0) {
                u1 = usuarioDAO.buscarValidacaoComSenha(cardid, true);
            } else {
                u1 = usuarioDAO.buscarValidacaoPorCartao(cardid, true);
            }

            UsuarioValidacaoDTO usuarioValidacao = null;
            if (u1 != null) {
                // The lookup result and its getUsuarioValicacao result are kept apart. u1 feeds
                // the log, the panic flag and the vacancy group walk, and usuarioValidacao is used
                // for the rest.
                usuarioValidacao = u1.getUsuarioValicacao();
            }

            if (usuarioSistema != null) {
                la.setUsuarioSistema(usuarioSistema);
            }

            if (u1 != null) {
                la.setUsuario(u1);
            }
            la.setCartao(cardid);
            la.setAcao(0);
            la.setObs(obs);
            la.setPlaca(placa);
            la.setPontoAcesso(pa);
            la.setDatahora(datetime);
            la.setAbertoViaSoftware(abertoViaSoftware);

            // For visitors (tipo "V"), the log also records the visitor's destination and active
            // visit when they exist.
            if (usuarioValidacao != null && usuarioValidacao.getTipo().equals("V")) {
                Destino destino = visitanteDAO.findDestinoByVisitante(usuarioValidacao.getId());
                if (destino != null) {
                    la.setDestino(destino);
                }

                Visita visita = visitaDAO.findActiveVisitaByVisitante(usuarioValidacao.getId());
                if (visita != null) {
                    la.setVisita(visita);
                }
            }

            // The panic flag stores an alert and posts a monitoring event before any decision is
            // made. It therefore fires even when the read is later denied or ignored.
            if (u1 != null && (u1.getPanico() != null && u1.getPanico() == true)) {
                LogAlerta logAlerta = new LogAlerta();
                logAlerta.setTipo(TipoEventoAlerta.PANICO);
                String nome = usuarioValidacao.getNome();
                logAlerta.setObs("Pânico registrado para o usuário " + nome);
                logAlertaDAO.novo(logAlerta);
                eventNotifier.post(logAlerta);
                eventNotifier.post(MonitoringEvent.panico(usuarioValidacao.getId()));
            }

            // Checks the user's current count, then the group's, then the parent group's, moving
            // on only while the value found is zero. Example: user current 0 and group current 3
            // gives 3. If all are zero, the result is 0.
            if (pa.getAlteraVagas()) {
                if (usuarioValidacao != null && usuarioValidacao.getNumerovagas() > 0) {
                    numeroVagasAtual = usuarioValidacao.getNumerovagasatual();
                    if (numeroVagasAtual == 0 && usuarioValidacao.getGrupovagas() != null) {
                        numeroVagasAtual = usuarioValidacao.getGrupovagas().getNumerovagasatual();
                        if (numeroVagasAtual == 0 && usuarioValidacao.getGrupovagas().getGrupopai() != null) {
                            numeroVagasAtual = usuarioValidacao.getGrupovagas().getGrupopai().getNumerovagasatual();
                        }
                    }
                }
            }

            // As in criarLogAcesso, the first bit set in this order picks the branch. Alarm,
            // door-open and battery reports post a device event and return IGNORAR, so their la is
            // never queued.
            if ((options & 0x0040) > 0) {
                la.setTipoacesso(3);
                eventNotifier.post(new LogEventoDispositivo(disp, TipoEventoDispositivo.ALARME, datetime));
                return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
            } else if ((options & 0x0100) > 0) {
                la.setTipoacesso(6);
                eventNotifier.post(new LogEventoDispositivo(disp, TipoEventoDispositivo.PORTA_ABERTA, datetime));
                return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
            } else if ((options & 0x0010) > 0) {
                la.setAcao(1);
                la.setTipoacesso(4);
            } else if ((options & 0x0020) > 0) {
                la.setTipoacesso(5);
            } else if ((options & 0x0200) > 0) {
                eventNotifier.post(new LogEventoDispositivo(disp, TipoEventoDispositivo.BATERIA, datetime));
                if ((extendedStatus & 2) > 0) {
                    la.setTipoacesso(7);
                } else {
                    la.setTipoacesso(11);
                }
                return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR);
            } else if ((options & 0x0800) > 0) {
                la.setTipoacesso(10);
            } else if ((options & 0x0400) > 0) {
                if ((options & 0x8000) > 0) {
                    la.setTipoacesso(15);
                } else {
                    la.setTipoacesso(9);
                }
                verificarPermissao = true;
                apenasLeitura = true;
            } else if ((options & 0x1000) > 0 || disp.getModelo() == 14) {
                la.setAcao(1);
                switch (extendedStatus) {
                    case 1:
                        la.setTipoacesso(0);
                        break;
                    case 2:
                        la.setTipoacesso(1);
                        break;
                    default:
                        la.setTipoacesso(2);
                }
                if ((options & 0x1000) > 0) {
                    verificarPermissao = false;
                    naoResponder = true;
                } else {
                    verificarPermissao = true;
                }
            } else {
                // A plain card read is always checked; bit 0x8000 marks it as type 14.
                if ((options & 0x8000) > 0) {
                    la.setTipoacesso(14);
                    verificarPermissao = true;
                } else {
                    verificarPermissao = true;
                }
            }

            // Models 2 and 4 take the event type from tipoacesso and leave other types unset.
            // Other models use NEGADO_SENSOR for type 5 and otherwise the point's tipo. Model 14
            // at a two-way point (tipo 2) is refined by the reported direction.
            if ((disp.getModelo() == 2) || (disp.getModelo() == 4)) {
                switch (la.getTipoacesso()) {
                    case 0:
                        la.setTipoEvento(TipoEventoAcesso.ENTRADA);
                        break;
                    case 1:
                        la.setTipoEvento(TipoEventoAcesso.SAIDA);
                        break;
                    case 10:
                        la.setTipoEvento(TipoEventoAcesso.DESISTENCIA);
                        break;
                    default:
                        break;
                }
            } else {
                if (la.getTipoacesso() == 5) {
                    la.setTipoEvento(TipoEventoAcesso.NEGADO_SENSOR);
                } else {
                    switch (pa.getTipo()) {
                        case 0:
                            la.setTipoEvento(TipoEventoAcesso.ENTRADA);
                            break;
                        case 1:
                            la.setTipoEvento(TipoEventoAcesso.SAIDA);
                            break;
                        case 2:
                            if (disp.getModelo() != 14) {
                                la.setTipoEvento(TipoEventoAcesso.ENTRADA_OU_SAIDA);
                            } else {
                                switch (la.getTipoacesso()) {
                                    case 0:
                                        la.setTipoEvento(TipoEventoAcesso.ENTRADA);
                                        break;
                                    case 1:
                                        la.setTipoEvento(TipoEventoAcesso.SAIDA);
                                        break;
                                    default:
                                        la.setTipoEvento(TipoEventoAcesso.ENTRADA_OU_SAIDA);
                                }
                            }
                            break;
                    }
                }
            }

            // Device mode 0 with a known user whose card code is not "2" is decided offline. There
            // is no permission check: bit 0x0080 decides, and an allowed read ends as
            // PERMITIDO_OFFLINE. An unknown user in mode 0 takes the online path.
            if (disp.getModo() == 0 && usuarioValidacao != null && !usuarioValidacao.getCodigocartao().equals("2")) {
                verificarPermissao = false;
                offline = true;
                if ((options & 0x0080) > 0) {
                    la.setAcao(0);
                } else {
                    permitir = true;
                    la.setAcao(1);
                }
                la.setObs(la.getObs() + " - Offline");
            } else {
                // Passage reports and reads the controller already denied are only recorded. Bit
                // 0x0080 sets action 0, otherwise action 1, and bit 0x4000 appends " - Offline".
                if (naoResponder || (options & 0x0080) > 0) {
                    verificarPermissao = false;
                    if ((options & 0x0080) > 0) {
                        la.setAcao(0);
                    } else {
                        la.setAcao(1);
                    }
                    if ((options & 0x4000) > 0) {
                        la.setObs(la.getObs() + " - Offline");
                    }
                } else {
                    // An inactive user is denied before expiry or permission are looked at. The
                    // event type tells whether the apartment or the user is the inactive one.
                    if (usuarioValidacao != null && !usuarioValidacao.isAtivo()) {
                        permitir = false;
                        la.setAcao(0);
                        if (usuarioValidacao.possuiApartamento() && !usuarioValidacao.getApartamento().isAtivo()) {
                            la.setTipoEvento(TipoEventoAcesso.NEGADO_APARTAMENTO_INATIVO);
                        } else {
                            la.setTipoEvento(TipoEventoAcesso.NEGADO_USUARIO_INATIVO);
                        }
                    } else {
                        // Expiry denies without a permission check. Expired visitors ("V") are
                        // also passed to desativarUsuario.
                        if (usuarioValidacao != null && usuarioValidacao.getDataexpiracao() != null
                                && usuarioValidacao.getDataexpiracao().before(new Date())) {
                            permitir = false;
                            verificarPermissao = false;
                            if (usuarioValidacao.getTipo().equals("V")) {
                                usuarioDAO.desativarUsuario(usuarioValidacao.getId());
                            }
                            la.setTipoEvento(TipoEventoAcesso.NEGADO_USUARIO_EXPIRADO);
                        }

                        // Stays null whenever the check is skipped. The denial branch below relies
                        // on that to keep an event type set earlier, such as
                        // NEGADO_USUARIO_EXPIRADO.
                        ResultadoPermissao retornoVerificaPermissao = null;
                        if (verificarPermissao) {
                            // Users of type "E" and unknown users skip the antipassback lock and
                            // are checked read-only. A lock hit returns NEGADO at once, before
                            // enfileirar and the alerts below.
                            if (usuarioValidacao != null && !usuarioValidacao.getTipo().equals("E")) {
                                if (antipassbackController.verificarBloqueio(cardid, usuarioValidacao, pa, datetime,
                                        this)) {
                                    return new AcaoAcesso(AcaoAcesso.Acao.NEGADO);
                                }
                            } else {
                                apenasLeitura = true;
                            }
                            // abertoViaSoftware is unboxed here, so it must not be null when a
                            // permission check runs. Openings from software at points with
                            // direction support are checked read-only.
                            if (abertoViaSoftware) {
                                if (pa.isSuportaSentido()) {
                                    apenasLeitura = true;
                                }
                            }
                            retornoVerificaPermissao = verificarPermissao(usuarioValidacao, pa, datetime, tempAcao,
                                    apenasLeitura, tipoVeiculo);
                        }

                        // Type 4 is logged as permitted with the alarm kept, whatever the check
                        // said. When the type came from bit 0x0010, verificarPermissao is false
                        // and the reply below is NEGADO. When it came from the point's tipo on a
                        // checked read, the reply is PERMITIDO_ALARME.
                        if (la.getTipoacesso().equals(4)) {
                            la.setAcao(1);
                            manterAlarme = true;
                            permitir = true;
                        } else {
                            if (verificarPermissao && retornoVerificaPermissao != null
                                    && retornoVerificaPermissao.isPermitido()) {
                                la.setAcao(1);
                                // Visitors, and tipo "P" users entering as visitors, are
                                // deactivated on a permitted pass at port 1 of models 2 or 4, or
                                // at any point flagged to deactivate visitors. Their active visit
                                // is ended as well.
                                if ((usuarioValidacao.getTipo().equals("V") || (usuarioValidacao.getTipo().equals("P")
                                        && usuarioValidacao.getEntradaComoVisitante()))
                                        && (((disp.getModelo() == 2 || disp.getModelo() == 4) && pa.getPorta() == 1)
                                                || pa.getInativaVisitante())) {
                                    // Inativar o visitante
                                    try {
                                        // The DTO is marked inactive before the DAO calls, so it
                                        // stays inactive even if they fail. Failures are only
                                        // logged, and the pass stays permitted.
                                        usuarioValidacao.setAtivo(false);
                                        visitanteDAO.deactivateVisitante(usuarioValidacao.getId());
                                        Visita visita = visitaDAO.findActiveVisitaByVisitante(usuarioValidacao.getId());
                                        if (visita != null) {
                                            visitaDAO.endVisita(visita.getId());
                                        }
                                    } catch (Exception e) {
                                        logger.log(Level.WARNING, "Erro ao inativar Visitante na urna.", e);
                                    }
                                }
                                // Users of type "E" get PERMITIDO_ALARME rather than PERMITIDO.
                                if (usuarioValidacao.getTipo().equals("E")) {
                                    manterAlarme = true;
                                }
                                permitir = true;
                            } else {
                                la.setAcao(0);
                                // A denial from verificarPermissao supplies the event type. When
                                // no check ran, the type set earlier is kept.
                                if (verificarPermissao && retornoVerificaPermissao != null
                                        && !retornoVerificaPermissao.isPermitido()) {
                                    la.setTipoEvento(retornoVerificaPermissao.getTipoEvento());
                                }
                            }
                        }
                    }
                }
            }

            // Queued before alerts and presence, so the log is posted ahead of any alert.
            // Permitted types 9 and 15 are dropped here but still go through the alert and
            // presence steps.
            enfileirar(la);

            // Apartment alerts run only when the log reports an apartment id.
            tratarAvisosUsuario(la);
            if (la.getIdApartamento() != null) {
                tratarAvisoApartamento(la);
            }

            // Presence follows the logged action and type. A permitted type 0 registers an entry,
            // type 1 an exit, and other types nothing.
            if (pa.getAlteraPresenca()) {
                if (la.getAcao() == 1) {
                    if (la.getTipoacesso() == 0) {
                        presencaController.registrarEntrada(usuarioValidacao, pa);
                    } else if (la.getTipoacesso() == 1) {
                        presencaController.registrarSaida(usuarioValidacao);
                    }
                }
            }

            // Reached only with bit 0x1000. Extended 1 gives antipassback status 1, extended 2
            // gives 0, and anything else gives 2, the same mapping registrarManual uses for
            // directions 0 and 1. The reply is IGNORAR with the vacancy count.
            if (naoResponder) {
                int antipassbackStatus = 2;
                switch (extendedStatus) {
                    case 1:
                        antipassbackStatus = 1;
                        break;
                    case 2:
                        antipassbackStatus = 0;
                        break;
                }

                // Walks up from the user's group while that group's current count is zero or less
                // and it is not counter-only. The first group where possuiVagaNoGrupo agrees stops
                // the walk, and on an entry (type 0) a vacancy there is occupied. A counter-only
                // or non-full group ends the walk without any call.
                GrupoVagas grupoVagasPermitido = u1 == null ? null : u1.getGrupovagas();
                while (grupoVagasPermitido != null && grupoVagasPermitido.getNumerovagasatual() <= 0
                        && !grupoVagasPermitido.getApenasContador()) {
                    boolean permitido = antipassbackController.possuiVagaNoGrupo(u1, grupoVagasPermitido);
                    if (permitido && la.getTipoacesso() == 0) {
                        antipassbackController.ocuparVagaNoGrupo(u1, grupoVagasPermitido);
                    }
                    if (permitido) {
                        break;
                    }
                    grupoVagasPermitido = grupoVagasPermitido.getGrupopai();
                }

                // Runs even for an unknown user. ajustarVagas then receives the count reported by
                // the controller, which, when above zero, replaces the user's count instead of
                // adjusting it.
                antipassbackController.atualizarStatus(usuarioValidacao, pa, antipassbackStatus);
                if (pa != null && pa.getAlteraVagas()) {
                    ajustarVagas(usuarioValidacao, antipassbackStatus, vacancyStatus);
                }
                return new AcaoAcesso(AcaoAcesso.Acao.IGNORAR, 0, numeroVagasAtual);
            }
            // The direction computed by verificarPermissao goes back with PERMITIDO.
            // PERMITIDO_OFFLINE carries neither a direction nor a count.
            if (permitir && verificarPermissao) {
                if (manterAlarme) {
                    return new AcaoAcesso(AcaoAcesso.Acao.PERMITIDO_ALARME, tempAcao.getDirecao(), numeroVagasAtual);
                } else {
                    return new AcaoAcesso(AcaoAcesso.Acao.PERMITIDO, tempAcao.getDirecao(), numeroVagasAtual);
                }
            } else if (offline && permitir) {
                return new AcaoAcesso(AcaoAcesso.Acao.PERMITIDO_OFFLINE);
            } else {
                return new AcaoAcesso(AcaoAcesso.Acao.NEGADO);
            }
        } else {
            // Ponto de acesso nao encontrado
            la.setTipoEvento(TipoEventoAcesso.NEGADO_PONTO_INATIVO);
            // The denial is stored with the card, its user, the observation and the time.
            la.setUsuario(usuarioDAO.buscarValidacaoPorCartao(cardid, true));
            la.setCartao(cardid);
            la.setAcao(0);
            la.setObs(obs);
            la.setDatahora(datetime);
            // Type 2 is used because there is no point to take a type from.
            la.setTipoacesso(2);
            // Queued like any other denial, so it is saved and also posts MonitoringEvent.negado.
            enfileirar(la);
            return new AcaoAcesso(AcaoAcesso.Acao.NEGADO);
        }
    }

    /**
     * Called after enfileirar. A log without a user does nothing, and each notice found produces
     * one saved and posted alert.
     */
    private void tratarAvisosUsuario(LogAcessoSimplificado la) {
        // Visitantes recebem avisos de visitante; demais usuários, avisos de usuário na entrada
        if (la.getUsuarioValicacao() == null) {
            return;
        }
        if (la.getUsuarioValicacao().getTipo().equals("V")) {
            if (la.getAcao() != 1) {
                return;
            }
            if (la.getUsuarioValicacao() != null) {
                List<UsuarioAviso> avisos = usuarioDAO.buscarAvisos(la.getUsuarioValicacao().getId());
                if (avisos != null && avisos.size() > 0) {
                    for (UsuarioAviso ua : avisos) {
                        LogAlerta alerta = new LogAlerta();
                        alerta.setTipo(TipoEventoAlerta.AVISO_DE_VISITANTE);
                        alerta.setObs(ua.getNome() + ": " + ua.getDescricao());
                        logAlertaDAO.novo(alerta);
                        eventNotifier.post(alerta);
                    }
                }
            }
        } else {
            // For non-visitors, exits and unclassified events produce no notices.
            if (la.getTipoEvento() == TipoEventoAcesso.ENTRADA
                    || la.getTipoEvento() == TipoEventoAcesso.ENTRADA_OU_SAIDA) {
                // O evento tem que ter acesso permitido
                if (la.getAcao() != 1) {
                    return;
                }
                if (la.getUsuarioValicacao() != null) {
                    List<UsuarioAviso> avisos = usuarioDAO.buscarAvisos(la.getUsuarioValicacao().getId());
                    if (avisos != null && avisos.size() > 0) {
                        for (UsuarioAviso ua : avisos) {
                            LogAlerta alerta = new LogAlerta();
                            alerta.setTipo(TipoEventoAlerta.AVISO_DE_USUARIO);
                            // The name prefix comes from getUsuario, while the notices are looked
                            // up through getUsuarioValicacao.
                            alerta.setObs(la.getUsuario().getNome() + " - " + ua.getNome() + ": " + ua.getDescricao());
                            logAlertaDAO.novo(alerta);
                            eventNotifier.post(alerta);
                        }
                    }
                }
            }
        }
    }

    /**
     * Raises a single AVISO_DE_LOCAL alert on a permitted ENTRADA or ENTRADA_OU_SAIDA, when the
     * apartment's alert flag is on.
     */
    private void tratarAvisoApartamento(LogAcessoSimplificado la) {
        if (la.getUsuarioValicacao() == null) {
            return;
        }
        if (la.getTipoEvento() == TipoEventoAcesso.ENTRADA || la.getTipoEvento() == TipoEventoAcesso.ENTRADA_OU_SAIDA) {
            if (la.getAcao() != 1) {
                return;
            }
            if (la.getUsuarioValicacao() != null && la.getIdApartamento() != null) {
                Apartamento apartamento = apartamentoDAO.localizarPorId(la.getIdApartamento());
                if (apartamento.getAlertaAtivo()) {
                    String mensagemAlerta = apartamento.getMensagemAlerta();
                    // A null or empty message raises nothing, even with the alert flag on.
                    if (mensagemAlerta != null && mensagemAlerta.length() > 0) {
                        LogAlerta alerta = new LogAlerta();
                        alerta.setTipo(TipoEventoAlerta.AVISO_DE_LOCAL);
                        alerta.setObs(apartamento.getNome() + ": " + mensagemAlerta);
                        logAlertaDAO.novo(alerta);
                        eventNotifier.post(alerta);
                    }
                }
            }
        }
    }

    /**
     * Posts one AVISO_DE_CADASTRO_VISITANTE alert for each notice of the given user that is
     * flagged for registration. A null id, or no flagged notice, posts nothing.
     */
    private void tratarAvisosCadastro(Long id) {
        if (id != null) {
            List<UsuarioAviso> avisos = usuarioDAO.buscarAvisos(id);
            if (avisos != null && avisos.size() > 0) {
                for (UsuarioAviso ua : avisos) {
                    if (ua.getAvisoCadastro()) {
                        LogAlerta alerta = new LogAlerta();
                        alerta.setTipo(TipoEventoAlerta.AVISO_DE_CADASTRO_VISITANTE);
                        alerta.setObs(ua.getNome() + ": " + ua.getDescricao());
                        logAlertaDAO.novo(alerta);
                        eventNotifier.post(alerta);
                    }
                }
            }
        }
    }

    /**
     * The path by which decidirAcesso, registrarLog and registrarManual persist logs. Permitted
     * reads of types 9 and 15 are dropped. Other logs are queued for the consumer and posted to
     * the event bus, and denials (action 0) also post MonitoringEvent.negado with the user id.
     */
    private void enfileirar(LogAcessoSimplificado logAcesso) {
        try {
            if (logAcesso != null) {
                if (logAcesso.getAcao() == 1 && (logAcesso.getTipoacesso() == 9 || logAcesso.getTipoacesso() == 15)) {
                    return;
                }
                // The database write happens later on the consumer thread, so a save failure never
                // reaches the caller.
                filaEventos.put(logAcesso);
                eventNotifier.post(logAcesso);
                if (logAcesso.getAcao() == 0) {
                    eventNotifier.post(MonitoringEvent.negado(logAcesso.getIdUsuario()));
                }
            }
        } catch (InterruptedException ex) {
            // On interrupt the log is neither queued nor posted, only logged here.
            Logger.getLogger(LogAcessoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Date.getDay counts 0 for Sunday through 6 for Saturday, and diasdasemana holds one bit per
     * day at that position; the shift binds tighter than &. Example: a Wednesday gives 1 << 3 = 8,
     * and with diasdasemana 62 (bits 1 to 5), 8 & 62 = 8, so the day is valid.
     */
    private boolean isDiaDaSemanaValido(ItemTabelaHorario ith, Date data) {

        int dia = data.getDay();
        if ((1 << dia & ith.getDiasdasemana()) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Compares only the time of day: all three calendars take d's year, month and day fields, so
     * the schedule times are moved onto d's day. The window is open at both ends, from entrada at
     * second 0 to saida at second 59. Example: with 08:00 to 18:00, 08:00:00 fails, 08:00:01 and
     * 18:00:58 pass, and 18:00:59 fails. A row whose entrada is after its saida never matches.
     */
    private boolean verificaIntervaloHorarios(Date entrada, Date saida, int tolerancia, Date d) {
        Calendar cal_entrada = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), entrada.getHours(),
                entrada.getMinutes(), 0);
        Calendar cal_saida = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), saida.getHours(),
                saida.getMinutes(), 59);
        Calendar cal_date = new GregorianCalendar(d.getYear(), d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(),
                d.getSeconds());

        if (cal_date.getTimeInMillis() > cal_entrada.getTimeInMillis()
                && cal_date.getTimeInMillis() < cal_saida.getTimeInMillis()) {
            return true;
        }

        return false;
    }


    /**
     * Entry point for a live controller record. It unpacks the port and timestamp the same way
     * criarLogAcesso does and lets decidirAcesso decide, passing record.reserved as the
     * controller's vacancy count. A null record or device gives NEGADO with nothing logged.
     */
    public AcaoAcesso processarRegistro(AccessRecord registro, Dispositivo device) {
        int portnum = 0;
        if (registro != null && device != null) {
            if ((registro.status & 0x01) > 0) {
                portnum = 0;
            } else if ((registro.status & 0x02) > 0) {
                portnum = 1;
            } else if ((registro.status & 0x04) > 0) {
                portnum = 2;
            } else if ((registro.status & 0x08) > 0) {
                portnum = 3;
            }

            Calendar cal = Calendar.getInstance();
            cal.set(2000 + registro.time.year, registro.time.month - 1, registro.time.day, registro.time.hour,
                    registro.time.minute, registro.time.second);
            Date d = cal.getTime();

            // The trailing " : " comes before any " - Offline" suffix that decidirAcesso appends.
            String acesso = "Capturado de " + device.toString() + " : ";

            // Live reads carry no system user, plate or software opening, so abertoViaSoftware is
            // never null on this path.
            return decidirAcesso(String.valueOf(registro.cardNumber), acesso, d, device, portnum, registro.status,
                    registro.extended, registro.reserved, null, null, false);
        } else {
            return new AcaoAcesso(AcaoAcesso.Acao.NEGADO);
        }
    }

    /**
     * Lists a profile's items for a point whose schedule rows match the given time. On holidays
     * only rows flagged feriado count; on other days the weekday bit must match, and the time
     * window applies in both cases. sentido 0 or 1 keeps items of that direction, 2 keeps all, and
     * any other value returns an empty list. An item is added once per matching row, so it can
     * repeat; callers here only test size() > 0.
     */
    public List<ItemPerfilAcesso> listarItensValidos(PerfilAcesso perfil, PontoAcesso ponto, Date d, int sentido,
            boolean isFeriado) {

        List<ItemPerfilAcesso> listaItens = new ArrayList<>();
        for (ItemPerfilAcesso ipa : perfil.getItensPerfilAcesso()) {
            if (ipa.getPontoacesso().equals(ponto)) {
                for (ItemTabelaHorario ith : ipa.getTabelahorario().getHorarios()) {

                    boolean ok = false;
                    if (isFeriado) {
                        if (Boolean.TRUE.equals(ith.getFeriado())) {
                            ok = true;
                        }
                    } else if (isDiaDaSemanaValido(ith, d)) {
                        ok = true;
                    }

                    if (!verificaIntervaloHorarios(ith.getEntrada(), ith.getSaida(), 0, d)) {
                        ok = false;
                    }

                    if (ok) {
                        switch (sentido) {
                            case 0:
                            case 1:
                                if (ipa.getSentido() == sentido) {
                                    listaItens.add(ipa);
                                }
                                break;
                            case 2:
                                listaItens.add(ipa);
                                break;
                        }
                    }
                }
            }
        }

        return listaItens;
    }

    /**
     * Decides a user's permission at a point and time. The reason returned is the last denial
     * reached, because each failing step overwrites retorno, while the first profile and item that
     * pass return at once. When naoAlteraAntipassback is true, the direction is worked out without
     * advancing antipassback; otherwise verificarAntipassback is consulted around the vacancy
     * check.
     */
    public ResultadoPermissao verificarPermissao(UsuarioValidacaoDTO u, PontoAcesso p, Date d1, AcaoAcesso acao,
            boolean naoAlteraAntipassback, char tipoVeiculo) {

        ResultadoPermissao retorno = ResultadoPermissao.negado(TipoEventoAcesso.VAZIO);

        // Missing inputs are reported in the order user, point, date, so a null user hides the
        // others.
        if (u == null || p == null || d1 == null) {
            if (u == null) {
                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_USUARIO_NAO_CADASTRADO);
            } else if (p == null) {
                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_PONTO_ACESSO_NAO_ENCONTRADO);
            } else if (d1 == null) {
                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_DATA_HORA_INVALIDA);
            }
            return retorno;
        }

        boolean isFeriado = false;

        // A day counts as a holiday when any stored holiday falls on the same day as d1, after
        // which only rows flagged feriado can pass. The whole holiday list is loaded on every
        // call.
        List<Feriado> lstFeriados = feriadoDAO.listar().dados;
        for (Feriado f : lstFeriados) {
            Date data2 = f.getDataFeriado();
            if (data2 != null) {
                if (DataUtil.isSameDay(data2, d1)) {
                    isFeriado = true;
                }
            }
        }

        Set<PerfilAcesso> perfis = u.getPerfis();
        if (perfis == null || perfis.size() == 0) {
            retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_USUARIO_SEM_PERFIL);
            return retorno;
        } else {
            retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_PONTO_ACESSO_NAO_AUTORIZADO);
        }
        // Inactive profiles are skipped without touching retorno.
        for (PerfilAcesso pa : perfis) {
            List<ItemPerfilAcesso> itensPerfis = new ArrayList<>();
            if (pa.getAtivo()) {
                // The vehicle filter passes when the profile allows any vehicle ('T'), the point
                // is tipo 1, or the types match. Example: a 'C' profile read with 'M' at a tipo 0
                // point gives NEGADO_TIPO_VEICULO_NAO_AUTORIZADO.
                if (!(pa.getTipoVeiculo() != 'T' && p.getTipo() != 1 && pa.getTipoVeiculo() != tipoVeiculo)) {
                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_PONTO_ACESSO_NAO_AUTORIZADO);

                    // A profile valid at every point gets a synthetic item for this point, which
                    // skips holidays and schedules entirely.
                    if (pa.getEspecialTodosPontos()) {
                        ItemPerfilAcesso ipa = new ItemPerfilAcesso();
                        ipa.setPontoacesso(p);
                        ipa.setPerfilacesso(pa);
                        itensPerfis.add(ipa);
                    } else {
                        for (ItemPerfilAcesso ipa : pa.getItensPerfilAcesso()) {
                            if (ipa.getPontoacesso().equals(p)) {
                                // An item without schedule rows denies with
                                // NEGADO_TABELA_HORARIO_PERFIL_VAZIA, but other items for the same
                                // point can still pass.
                                if (ipa.getTabelahorario() == null || ipa.getTabelahorario().getHorarios() == null
                                        || ipa.getTabelahorario().getHorarios().size() == 0) {
                                    retorno = ResultadoPermissao
                                            .negado(TipoEventoAcesso.NEGADO_TABELA_HORARIO_PERFIL_VAZIA);
                                } else {
                                    // Every matching row adds the item again, so the same item can
                                    // be processed more than once below. Failing rows overwrite
                                    // retorno with the holiday, weekday or time reason, and the
                                    // time check is applied last.
                                    for (ItemTabelaHorario ith : ipa.getTabelahorario().getHorarios()) {
                                        boolean ok = false;
                                        if (isFeriado) {
                                            if (Boolean.TRUE.equals(ith.getFeriado())) {
                                                ok = true;
                                            } else {
                                                retorno = ResultadoPermissao.negado(
                                                        TipoEventoAcesso.NEGADO_PERFIL_NAO_AUTORIZADO_FERIADOS);
                                            }
                                        } else {
                                            if (isDiaDaSemanaValido(ith, d1)) {
                                                ok = true;
                                            } else {
                                                retorno = ResultadoPermissao.negado(
                                                        TipoEventoAcesso.NEGADO_PERFIL_NAO_AUTORIZADO_DIAS_SEMANA);
                                            }
                                        }

                                        if (!verificaIntervaloHorarios(ith.getEntrada(), ith.getSaida(), 0, d1)) {
                                            retorno = ResultadoPermissao
                                                    .negado(TipoEventoAcesso.NEGADO_PERFIL_NAO_AUTORIZADO_NO_HORARIO);
                                            ok = false;
                                        }

                                        if (ok) {
                                            itensPerfis.add(ipa);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // On the read-only path, carregarStatus loads the user's current direction
                    // into acao, then vacancies and the point's tipo decide. Otherwise masters and
                    // type "E" need only vacancies, and everyone else must pass antipassback and
                    // then vacancies.
                    for (ItemPerfilAcesso ipa : itensPerfis) {
                        boolean ok = true;
                        if (naoAlteraAntipassback) {
                            if (acao != null) {
                                antipassbackController.carregarStatus(u, p, acao);
                                if (!temVagaDisponivel(u, p)) {
                                    ok = false;
                                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_VAGAS_ESGOTADAS);

                                    // With no vacancy left, a direction-aware point whose tipo is
                                    // not 0 still lets the user out: the direction becomes 2 and
                                    // the item passes.
                                    if (ipa.getPontoacesso().isSuportaSentido()
                                            && ipa.getPontoacesso().getTipo() != 0) {
                                        acao.setDirecao(2);
                                        retorno = ResultadoPermissao.permitido(TipoEventoAcesso.SAIDA);
                                        ok = true;
                                    }

                                } else if (ipa.getPontoacesso().isSuportaSentido()) {
                                    // A tipo 0 point refuses direction 2, and a tipo 1 point
                                    // refuses direction 1, as antipassback.
                                    switch (ipa.getPontoacesso().getTipo()) {
                                        case 0:
                                            if (acao.getDirecao() == 2) {
                                                ok = false;
                                                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                                            }
                                            break;
                                        case 1:
                                            if (acao.getDirecao() == 1) {
                                                ok = false;
                                                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                                            }
                                            break;
                                    }

                                    if (ok) {
                                        // Item direction 0 refuses current direction 2 and keeps
                                        // 1. For current direction 0 it picks 0 when the profile
                                        // also grants direction 1 here at this time, and 1
                                        // otherwise.
                                        switch (ipa.getSentido()) {
                                            case 0:
                                                if (acao.getDirecao() == 2) {
                                                    ok = false;
                                                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                                                } else if (acao.getDirecao() == 1) {
                                                    acao.setDirecao(1);
                                                } else {
                                                    if (listarItensValidos(ipa.getPerfilacesso(),
                                                            ipa.getPontoacesso(), d1, 1, isFeriado)
                                                            .size() > 0) {
                                                        acao.setDirecao(0);
                                                    } else {
                                                        acao.setDirecao(1);
                                                        // When direction 1 is chosen at a point that alters
                                                        // vacancies, a user with vacancies configured, a
                                                        // current count of 0 and a group whose current count
                                                        // is 0 is denied with NEGADO_VAGAS_ESGOTADAS,
                                                        // whatever the parent group holds.
                                                        if (p != null && p.getAlteraVagas()) {
                                                            if (u.getNumerovagas() > 0
                                                                    && u.getNumerovagasatual() == 0) {
                                                                if (u.getGrupovagas() != null
                                                                        && u.getGrupovagas()
                                                                                .getNumerovagasatual() == 0) {
                                                                    if (u.getGrupovagas().getGrupopai() != null
                                                                            && u.getGrupovagas().getGrupopai()
                                                                                    .getNumerovagasatual() == 0) {
                                                                        ok = false;
                                                                        retorno = ResultadoPermissao.negado(
                                                                                TipoEventoAcesso.NEGADO_VAGAS_ESGOTADAS);
                                                                    } else {
                                                                        ok = false;
                                                                        retorno = ResultadoPermissao
                                                                                .negado(TipoEventoAcesso.NEGADO_VAGAS_ESGOTADAS);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // Item direction 1 mirrors this: it refuses
                                                // direction 1 and keeps 2, and for 0 it picks 0 when
                                                // the profile also grants direction 0 here at this
                                                // time, and 2 otherwise. No vacancy check applies on
                                                // this side.
                                                if (acao.getDirecao() == 1) {
                                                    ok = false;
                                                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                                                } else if (acao.getDirecao() == 2) {
                                                    acao.setDirecao(2);
                                                } else {
                                                    if (listarItensValidos(ipa.getPerfilacesso(),
                                                            ipa.getPontoacesso(), d1, 0, isFeriado)
                                                            .size() > 0) {
                                                        acao.setDirecao(0);
                                                    } else {
                                                        acao.setDirecao(2);
                                                    }
                                                }
                                                break;
                                        }
                                    } else {
                                        // Repeats the antipassback denial already set by the point
                                        // tipo check.
                                        retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                                    }
                                }
                                if (ok) {
                                    // The permitted result carries VAZIO. The caller takes the
                                    // direction from acao, not from this result.
                                    return ResultadoPermissao.permitidoVazio();
                                }
                            } else {
                                // A read-only check needs acao to carry the direction; without it
                                // the item is denied as NEGADO_ERRO.
                                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ERRO);
                                logger.log(Level.SEVERE, "Falha ao tratar evento acesso (acao==null)");
                            }
                        } else {

                            // Masters and type "E" skip antipassback. Their result is the vacancy
                            // check alone, returned from the first item reached even when it
                            // denies.
                            if (u.getMaster() || u.getTipo().equals("E")) {
                                if (antipassbackController.verificarVagas(u, p, acao)) {
                                    return ResultadoPermissao.permitidoVazio();
                                } else {
                                    return ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_VAGAS_ESGOTADAS);
                                }
                            }

                            // The first verificarAntipassback call passes false and the second
                            // passes true. The second runs only after verificarVagas succeeds, so
                            // a vacancy denial never reaches it.
                            if (antipassbackController.verificarAntipassback(u, p, acao, false)) {
                                if (antipassbackController.verificarVagas(u, p, acao)) {
                                    retorno = ResultadoPermissao.permitidoVazio();
                                    antipassbackController.verificarAntipassback(u, p, acao, true);
                                    return retorno;
                                } else {
                                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_VAGAS_ESGOTADAS);
                                }
                            } else {
                                retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
                            }
                        }
                    }

                    // A passing profile ends the search; otherwise the next profile starts again
                    // from NEGADO_PONTO_ACESSO_NAO_AUTORIZADO.
                    if (retorno.permitido) {
                        return retorno;
                    }
                } else {
                    // This is the profile's reason, and a later profile can overwrite it.
                    retorno = ResultadoPermissao.negado(TipoEventoAcesso.NEGADO_TIPO_VEICULO_NAO_AUTORIZADO);
                }

            }
        }
        return retorno;
    }

    /**
     * Records an operator-entered passage. It is always permitted (action 1), its observation
     * names the system user, and antipassback, vacancies and presence are updated as for a real
     * pass before queueing. A point of tipo 0 forces entry and tipo 1 forces exit; elsewhere
     * direcao 0 or 1 is used and anything else becomes either way. direcao is unboxed, so it must
     * not be null unless the point's tipo is 0 or 1.
     */
    public LogAcessoSimplificado registrarManual(UsuarioValidacaoDTO u, PontoAcesso pa, UsuarioSistema usuarioSistema, Integer direcao, Date horario) {
        LogAcessoSimplificado la = new LogAcessoSimplificado();
        la.setUsuarioSistema(usuarioSistema);
        la.setUsuario(u);
        la.setCartao(u.getCodigocartao());
        la.setAcao(1);
        la.setObs("Registrado manualmente por " + usuarioSistema.getNome());
        la.setPontoAcesso(pa);
        la.setDatahora(horario);

        if (pa.getTipo() == 0) {
            la.setTipoEvento(TipoEventoAcesso.ENTRADA_MANUAL);
            la.setTipoacesso(0);
            direcao = 0;
        } else if (pa.getTipo() == 1) {
            la.setTipoEvento(TipoEventoAcesso.SAIDA_MANUAL);
            la.setTipoacesso(1);
            direcao = 1;
        } else if (direcao == 0) {
            la.setTipoEvento(TipoEventoAcesso.ENTRADA_MANUAL);
            la.setTipoacesso(0);
        } else if (direcao == 1) {
            la.setTipoEvento(TipoEventoAcesso.SAIDA_MANUAL);
            la.setTipoacesso(1);
        } else {
            la.setTipoEvento(TipoEventoAcesso.ENTRADA_OU_SAIDA_MANUAL);
            la.setTipoacesso(2);
        }

        // Direction 0 maps to antipassback status 1, direction 1 to 0, and anything else to 2,
        // matching decidirAcesso's naoResponder block.
        int antipassbackStatus = 2;
        switch (direcao) {
            case 0:
                antipassbackStatus = 1;
                break;
            case 1:
                antipassbackStatus = 0;
                break;
        }
        UsuarioValidacaoDTO usuario = u;
        antipassbackController.atualizarStatus(usuario, pa, antipassbackStatus);

        if (pa.getAlteraVagas()) {
            // Passing zero as the controller count makes ajustarVagas adjust the stored counts
            // itself.
            ajustarVagas(usuario, antipassbackStatus, 0);
        }

        // A null getAlteraPresenca counts as false here.
        if (pa.getAlteraPresenca() != null && pa.getAlteraPresenca()) {
            if (la.getAcao() == 1) {
                if (la.getTipoacesso() == 0) {
                    presencaController.registrarEntrada(la.getUsuarioValicacao(), pa);
                } else if (la.getTipoacesso() == 1) {
                    presencaController.registrarSaida(la.getUsuarioValicacao());
                }
            }
        }

        // The type is 0, 1 or 2 with action 1, so enfileirar never drops this log.
        enfileirar(la);

        // The returned object is the same one handed to the queue and the event bus.
        return la;
    }

    /**
     * Keeps vacancy counts in step with a passage. A controller count above zero is copied onto
     * the user in memory only, with no DAO call. Otherwise status 1 (entry) takes a vacancy and
     * any other status gives one back. The user's own count is used and persisted first, and the
     * group chain is used when the change would leave the range 0 to numerovagas. Returns true
     * only when consumirVaga reports no room; users with neither an own count nor a group are left
     * alone.
     */
    public boolean ajustarVagas(UsuarioValidacaoDTO user, int antipassbackStatus, int vagasInformadasPelaControladora) {
        int vagas;
        boolean negadoVagas = false;
        if (user != null) {
            if (user.getNumerovagas() > 0 || user.getGrupovagas() != null) {
                if (vagasInformadasPelaControladora > 0) {
                    user.setNumerovagasatual(vagasInformadasPelaControladora);
                } else {
                    if (user.getNumerovagas() > 0) {
                        if (antipassbackStatus == 1) {
                            // Example: numerovagas 2, current 0, entry gives vagas -1, which is
                            // below 0. A group vacancy is consumed instead, and the user's own
                            // count stays 0.
                            vagas = user.getNumerovagasatual() - 1;
                            if (vagas < 0) {
                                negadoVagas = consumirVaga(user);
                            } else {
                                user.setNumerovagasatual(vagas);
                                usuarioDAO.atualizarVagas(user, user.getNumerovagasatual());
                                negadoVagas = false;
                            }
                        } else {
                            // Status 0 and the unknown status 2 both give a vacancy back. Example:
                            // numerovagas 2, current 2 gives vagas 3, which exceeds 2, so the
                            // vacancy goes back to the group chain.
                            vagas = user.getNumerovagasatual() + 1;
                            if (vagas > user.getNumerovagas()) {
                                devolverVaga(user);
                            } else {
                                user.setNumerovagasatual(vagas);
                                usuarioDAO.atualizarVagas(user, user.getNumerovagasatual());
                                negadoVagas = false;
                            }
                        }
                    } else {
                        // Users with a group but no own count go straight to the group chain.
                        if (antipassbackStatus == 1) {
                            negadoVagas = consumirVaga(user);
                        } else {
                            devolverVaga(user);
                        }
                    }
                }
            }
        }
        return negadoVagas;
    }

    /**
     * Gives a vacancy back to the first group, from the user's own group up through its parents,
     * whose incrementaVagasDisponiveis accepts it. Only that group is persisted, and a user
     * without a group changes nothing.
     */
    private void devolverVaga(UsuarioValidacaoDTO user) {
        if (user.getGrupovagas() != null) {
            GrupoVagas g = user.getGrupovagas();

            while (g != null) {
                boolean incrementou = g.incrementaVagasDisponiveis(user);
                if (incrementou) {
                    grupoVagasDAO.update(g);
                    break;
                } else {
                    g = g.getGrupopai();
                }
            }
        }
    }

    /**
     * Takes a vacancy from the first group up the chain that accepts the decrement. It uses
     * motorcycle vacancies when the group has them and the user's vehicle is a motorcycle. At most
     * 32 groups are tried, which bounds the walk. Returns false when a group accepted, and true
     * when none did and at least one refusing group was not counter-only. Example: a counter-only
     * group refuses and then its full parent refuses, giving true.
     */
    private boolean consumirVaga(UsuarioValidacaoDTO user) {

        boolean negadoVagas = false;
        if (user.getGrupovagas() != null) {
            GrupoVagas g = user.getGrupovagas();
            boolean decrementou = false;
            int tentativas = 0;
            while (g != null && tentativas++ < 32) {
                decrementou = false;
                if (g.getPossuiVagasMotocicleta() && user.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
                    decrementou = g.decrementaVagasMotocicletaDisponiveis();
                } else {
                    decrementou = g.decrementaVagasDisponiveis(user);
                }

                if (decrementou) {
                    grupoVagasDAO.update(g);
                    // Cleared because a refusal lower in the chain may already have set it.
                    negadoVagas = false;
                    break;
                } else {
                    if (!g.getApenasContador()) {
                        negadoVagas = true;
                    }
                    g = g.getGrupopai();
                }
            }
        }
        return negadoVagas;
    }

    /**
     * Read-only vacancy test used by verificarPermissao. Points that do not alter vacancies, exit
     * points (tipo 1) and points without direction support always pass. Otherwise the user's own
     * current count passes when it is at least 1. Once that is exhausted, the group's and then the
     * parent's current counts pass when at least 1, and only when all are exhausted is
     * possuiVagaNoGrupo asked about the user's own group.
     */
    public boolean temVagaDisponivel(UsuarioValidacaoDTO u, PontoAcesso p) {

        boolean retorno = true;
        if (!p.getAlteraVagas()) {
            return retorno;
        }

        if (u.getNumerovagas() > 0) {
            if (p.isSuportaSentido() && p.getTipo() != 1) {
                if (u.getNumerovagasatual() < 1) {
                    // A user with vacancies configured but no group fails once their own count is
                    // used up.
                    if (u.getGrupovagas() == null) {
                        retorno = false;
                    } else {
                        if (u.getGrupovagas().getNumerovagasatual() < 1) {
                            if (u.getGrupovagas().getGrupopai() == null) {
                                retorno = antipassbackController.possuiVagaNoGrupo(u, u.getGrupovagas());
                            } else {
                                if (u.getGrupovagas().getGrupopai().getNumerovagasatual() < 1) {
                                    retorno = antipassbackController.possuiVagaNoGrupo(u, u.getGrupovagas());
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // Without an own count, a user with no group passes, and a user with a group goes
            // through the same group and parent steps as above.
            if (p.isSuportaSentido() && p.getTipo() != 1) {
                if (u.getGrupovagas() != null && u.getGrupovagas().getNumerovagasatual() < 1) {
                    if (u.getGrupovagas().getGrupopai() == null) {
                        retorno = antipassbackController.possuiVagaNoGrupo(u, u.getGrupovagas());
                    } else {
                        if (u.getGrupovagas().getGrupopai().getNumerovagasatual() < 1) {
                            retorno = antipassbackController.possuiVagaNoGrupo(u, u.getGrupovagas());
                        }
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Outcome of verificarPermissao: whether access is allowed, and the event type that explains a
     * denial. The outer class reads permitido directly.
     */
    public static class ResultadoPermissao {

        private boolean permitido = false;
        /**
         * VAZIO stands for no specific reason and is the default for both denied and permitted
         * results.
         */
        private TipoEventoAcesso tipoEvento = TipoEventoAcesso.VAZIO;

        public boolean isPermitido() {
            return permitido;
        }

        public void setPermitido(boolean permitido) {
            this.permitido = permitido;
        }

        public TipoEventoAcesso getTipoEvento() {
            return tipoEvento;
        }

        public void setTipoEvento(TipoEventoAcesso tipoEvento) {
            this.tipoEvento = tipoEvento;
        }

        public ResultadoPermissao(boolean permitido, TipoEventoAcesso tipo) {
            this.permitido = permitido;
            this.tipoEvento = tipo;
        }

        /**
         * Factories pair the flag with a reason, so a result is built in one step at each decision
         * point.
         */
        public static ResultadoPermissao negado(TipoEventoAcesso tipo) {
            return new ResultadoPermissao(false, tipo);
        }

        public static ResultadoPermissao negadoVazio() {
            return new ResultadoPermissao(false, TipoEventoAcesso.VAZIO);
        }

        public static ResultadoPermissao permitido(TipoEventoAcesso tipo) {
            return new ResultadoPermissao(true, tipo);
        }

        public static ResultadoPermissao permitidoVazio() {
            return new ResultadoPermissao(true, TipoEventoAcesso.VAZIO);
        }

    }
}
