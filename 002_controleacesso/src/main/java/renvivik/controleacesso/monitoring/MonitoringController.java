/*
 * Keeps one connection to a monitoring server and forwards access-control events to it on a
 * background sender thread. Bus events reach processaMonitoringEvent, which reloads settings and
 * queues them; the sender drains the queue, encodes each event (or a heartbeat when idle), writes
 * it and reads one reply. carregarConfiguracoes decides from stored settings whether to connect,
 * reconnect or disconnect. The socket and its streams are shared by the bus caller and the sender;
 * conectar and the sender's error path lock on the controller while replacing or closing the
 * socket.
 */
package renvivik.controleacesso.monitoring;

import renvivik.controleacesso.api.EventBus;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MonitoringController {

    private EventBus eventBus = EventBusFactory.getEventBus();
    private EventNotifier eventNotifier = EventBusFactory.getEventBus();

    /**
     * Unbounded. The bus subscriber fills it, only the sender empties it, and queued events are
     * kept across disconnects.
     */
    private BlockingQueue<MonitoringEvent> filaEventos = new LinkedBlockingQueue<MonitoringEvent>();
    private ConfiguracaoDAO configDAO = new ConfiguracaoDAO();

    private int idCliente;
    private String urlServidor;
    private int portaServidor;
    private boolean enviarEventos = false;

    private Logger logger = Logger.getLogger(MonitoringController.class.getName());
    private Socket client;
    private InputStream reader;
    private PrintWriter writer;
    private MonitoringProtocol protocol;

    /**
     * The sender's loop. A Thread can be started only once, so each start runs it in a new Thread.
     */
    private Runnable envioEventos = new Runnable() {

        @Override
        public void run() {
            while (enviarEventos) {
                try {
                    // Waiting at most 20 seconds means a heartbeat goes out whenever no event
                    // arrives for that long.
                    MonitoringEvent event = filaEventos.poll(20, TimeUnit.SECONDS);
                    String evento;
                    if (event == null) {
                        evento = protocol.heartbeat();
                    } else {
                        evento = protocol.processEvent(event);
                    }
                    // With no connection, the message just built is not sent and a taken event goes
                    // back on the queue. conectar is tried, and while the link stays down the loop
                    // waits 5 s before it polls again.
                    if (client == null || !client.isConnected()) {
                        if (event != null) {
                            filaEventos.add(event);
                        }
                        conectar();
                        // Only a put-back event needs the pause, since it would otherwise be
                        // polled again at once; a heartbeat round has already waited out the
                        // 20-second poll.
                        if (event != null && (client == null || !client.isConnected())) {
                            TimeUnit.SECONDS.sleep(5);
                        }
                        continue;
                    }
                    writer.write(evento);
                    writer.flush();
                    // Blocks for one reply byte, for at most the 5-second read timeout; a timeout
                    // lands in the generic catch below.
                    boolean retorno = protocol.processResponse(reader);
                    if(!retorno){
                        logger.log(Level.WARNING, "Retorno falso do servidor ao enviar: " + evento);
                    }
                } catch (InterruptedException ex) {
                    //Esta é a forma como a thread de termina 
                    // deliberadamente ela não deve logar nem exibir o erro
                    break;
                }catch(Exception ex){
                    // Any failure, including a reply timeout, drops the socket so the next
                    // iteration finds no connection and calls conectar.
                    logger.log(Level.SEVERE, "Falha na comunicação de monitoração", ex);
                    notificaErro("Falha na comunicação com o servidor de monitoração");
                    // Locks the same monitor as conectar, so the socket is not closed and cleared
                    // while conectar is replacing it.
                    synchronized (MonitoringController.this) {
                        try {
                            if (client != null) {
                                client.close();
                            }
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "Falha ao fechar conexão de monitoração", e);
                        }
                        client = null;
                    }
                }
            }
        }

    };
    private Thread eventSender = new Thread(envioEventos);
    private static MonitoringController instance = new MonitoringController();

    public static MonitoringController getInstance() {
        return instance;
    }

    private MonitoringController() {
    }

    public void applicationStartup() {
        eventBus.register(this);
        carregarConfiguracoes();
    }

    /**
     * Unregisters first so no event is queued while the sender stops and the socket closes.
     */
    public void applicationShutdown() {
        eventBus.unregister(this);
        desconectar();
    }

    /**
     * Does nothing without a license that enables monitoring, when already connected, or when
     * sending is off. A failed connect leaves client as an unconnected Socket, which the sender
     * treats as no connection; the sender is started anyway so it keeps retrying.
     */
    private synchronized void conectar() {
        LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
        if (licenca == null || !licenca.getModulos().isMonitoracao()) {
            return;
        }

        if (client == null || !client.isConnected()) {
            //Só importa conectar se vamos enviar os eventos
            if (enviarEventos) {
                try {
                    client = new Socket();
                    client.connect(new InetSocketAddress(urlServidor, portaServidor), 5000);
                    client.setSoTimeout(5000);
                    // Autoflush only acts on println, printf and format, so the sender follows
                    // each write with an explicit flush.
                    writer = new PrintWriter(client.getOutputStream(), true);
                    reader = client.getInputStream();
                } catch (IOException ex) {
                    notificaErro("Não foi possível conectar no servidor de monitoração: " + urlServidor);
                    logger.log(Level.SEVERE, "Falha ao conectar no endereço: " + urlServidor, ex);
                }

                if (!eventSender.isAlive()) {
                    eventSender = new Thread(envioEventos);
                    eventSender.start();
                }
            }

        }

    }

    /**
     * Stops the sender before closing the streams it uses. An interrupt that lands during a socket
     * read takes effect at the next poll or sleep, so join may wait out the read timeout.
     */
    private void desconectar() {
        if (eventSender.isAlive()) {
            eventSender.interrupt();
            try {
                eventSender.join();
            } catch (InterruptedException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (client != null) {
                client.close();
                client = null;
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Falha ao desconectar monitoração: " + urlServidor, ex);
        }
    }

    /**
     * Reacts to the stored settings. Turning sending off disconnects and stops. An empty address
     * disconnects. A changed address or port is stored and the old link dropped before conectar
     * reconnects. Unchanged settings keep the link, and conectar returns without reconnecting. For
     * example, the same address with port 9000 changed to 9001 runs desconectar, then conectar
     * opens a new socket.
     */
    private void carregarConfiguracoes() {
        idCliente = configDAO.getInt("MONITORACAO_CLIENTE");
        String url = configDAO.localizarValor("MONITORACAO_ENDERECO");
        int porta = configDAO.getInt("MONITORACAO_PORTA");
        // This local copy shadows the field so the check below can compare the new setting with
        // the current one.
        boolean enviarEventos = configDAO.obterValorBooleano("MONITORACAO_ENVIAR_EVENTOS");

        if (!enviarEventos && this.enviarEventos) {
            this.enviarEventos = enviarEventos;
            desconectar();
            return;
        }

        this.enviarEventos = enviarEventos;
        // Rebuilt on each load so a changed client id reaches the messages the sender builds next.
        protocol = new ContactID(idCliente);
         // Nessa parte vamos tentar manter conectado se estivermos com a mesma configuração
        //do contrario desconectamos e vamos tentar reconectar
        if (url == null || url.isEmpty()) {
            desconectar();
            return;
        } else if (!url.equals(urlServidor) || porta != portaServidor) {
            urlServidor = url;
            portaServidor = porta;
            desconectar();
        }


        if (this.enviarEventos) {
            conectar();
        }
    }

    /**
     * The alert is posted to listeners even when saving it fails; that failure is only logged.
     */
    private void notificaErro(String mensagem) {
        LogAlertaDAO logAlertaDAO = new LogAlertaDAO();
        LogAlerta logAlerta = new LogAlerta();
        logAlerta.setHorario(new Date());
        logAlerta.setTipo(TipoEventoAlerta.AVISO_DE_MONITORACAO);
        logAlerta.setObs(mensagem);
        try {
            logAlertaDAO.novo(logAlerta);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Falha ao salvar log alerta", ex);
        }

        eventNotifier.post(logAlerta);
    }

    /**
     * Runs for each event posted on the bus. Settings are reloaded first so a change takes effect
     * with the next event, and events are dropped while sending is off.
     */
    @Subscribe
    public void processaMonitoringEvent(MonitoringEvent monitoringEvent) {
        carregarConfiguracoes();
        if (enviarEventos) {
            filaEventos.add(monitoringEvent);
        }
    }

}
