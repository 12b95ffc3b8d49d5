/*
 * Streams server-sent events to browsers. The @Subscribe methods, registered on the event bus in
 * init, wrap domain objects in typed SSEEvents and queue them on filaEventos. A single notifier
 * thread takes each event from the queue, gives it the next sequential id, caches it and writes it
 * to every open async connection. doGet sends a retry hint, replays cached events newer than the
 * client's Last-Event-ID, then parks the request as an async context. doGet and the notifier both
 * lock asyncContexts, so no event can be dispatched between a client's replay and its
 * registration. With isWindows set, each connection is completed after one write instead of
 * staying open.
 */
package renvivik.controleacesso.servlet.eventlog;

import renvivik.controleacesso.alerta.StayExpiredEvent;
import renvivik.controleacesso.dao.LogEventoDispositivoDAO;
import renvivik.controleacesso.api.EventBus;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.dto.LogAcessoDTO;
import renvivik.controleacesso.dto.LogEventoDTO;
import renvivik.controleacesso.dto.SSEEvent;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.model.LogAcessoSimplificado;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.model.estacionamento.Contador;
import renvivik.controleacesso.model.estacionamento.SessaoCaixa;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "EventLogServlet", urlPatterns = "/logeventos", asyncSupported = true, loadOnStartup = 1)
public class EventLogServlet extends HttpServlet {

    private EventBus eventBus = EventBusFactory.getEventBus();
    private static final long serialVersionUID = 1L;
    /**
     * Individual calls are synchronized by the wrapper, but iteration in the notifier and the
     * replay in doGet lock the list explicitly.
     */
    private List<AsyncContext> asyncContexts = Collections.synchronizedList(new ArrayList<AsyncContext>());
    /**
     * Next event id, starting at 0; only the notifier thread reads and increments it.
     */
    private Long id = 0L;
    private boolean isWindows = false;
    private EventCache cache = new EventCache();
    private BlockingQueue<SSEEvent> filaEventos = new LinkedBlockingQueue<>();


    /**
     * Loops until interrupted: each pass waits for one event, then writes it to every registered
     * client while holding the asyncContexts lock.
     */
    private Thread notifier = new Thread(new Runnable() {

        public void run() {

            try {

                while (true) {

                    // Waits at most 5 seconds; null means nothing arrived in that time.
                    SSEEvent v = filaEventos.poll(5, TimeUnit.SECONDS);

                    synchronized (asyncContexts) {
                    if (v == null) {

                        if (isWindows) {
                            continue;
                        } else {
                            // send a "keep alive" to SSE clients.. if no events
                            v = new CommentEvent().data("nop");
                        }

                    } else {
                        // Ids are assigned at dispatch, not at publication, so they rise in the
                        // order clients receive events, matching what EventCache.eventsAfter
                        // expects.
                        Long l = id;
                        id++;
                        v.id(l);
                        // only events with an id are kept for replay after Last-Event-ID
                        cache.add(v);
                    }

                        Iterator<AsyncContext> iterator = asyncContexts.iterator();
                        while (iterator.hasNext()) {
                            AsyncContext ac = iterator.next();
                            try {
                                PrintWriter writer = ac.getResponse().getWriter();

                                send(writer, v);

                                writer.flush();

                                ServletResponse sr = ac.getResponse();
                                if (sr != null) {
                                    sr.flushBuffer();
                                }
                                // In Windows mode a client gets one write and is completed, so it
                                // reconnects and catches up through Last-Event-ID.
                                if (isWindows) {
                                    iterator.remove();
                                    ac.complete();
                                }
                            } catch (Throwable e) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Falha ao escrever logevent", e);
                                // Any failure writing to a client drops and completes its context
                                // so later events skip it.
                                iterator.remove();
                                try {
                                    ac.complete();
                                } catch (Throwable t) {
                                    Logger.getLogger(getClass().getName()).log(Level.FINE, null, t);
                                }
                            }
                        }
                    }

                }
            } catch (InterruptedException e) {
                // Interruption, as sent by destroy, is the only way the loop ends.
                return;
            }
        }
    });

    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);

        // The thread must run before events flow, otherwise the subscribers would only fill the
        // queue.
        notifier.start();

        eventBus.register(this);
    }


    private void send(PrintWriter writer, List<SSEEvent> event) throws IOException {
        if (event != null && event.size() > 0) {
            for (SSEEvent v : event)
                send(writer, v);
        }
    }

    /**
     * A comment event becomes a single ": ..." line. Any other event gets optional id: and event:
     * lines, and its JSON is split so every line break starts a new data: field, since a raw
     * newline would end the field. The trailing blank line closes the event.
     */
    private void send(PrintWriter writer, SSEEvent event) throws IOException {

        if (event instanceof CommentEvent) {
            writer.write(": " + event.data());
            writer.print("\n");
        } else {

            String data = JsonHelper.toJson(event.data());

            if (event.id() != null) {
                writer.print("id: ");
                writer.print(event.id());
                writer.print("\n");
            }
            if (event.type() != null) {
                writer.print("event: ");
                writer.print(event.type());
                writer.print("\n");
            }

            for (String datum : data.split("\r\n|\r|\n")) {
                writer.print("data: ");
                writer.print(datum);
                writer.print("\n");
            }
        }

        writer.print("\n");

    }

    public void doGet(HttpServletRequest request, final HttpServletResponse response) throws IOException {

        response.setCharacterEncoding("utf-8");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Cache-Control", "no-cache");
        response.setContentType("text/event-stream");

        PrintWriter writer = response.getWriter();
        // Tells the browser to reconnect 1000 ms after the stream drops.
        writer.write("retry: 1000");
        writer.write("\n\n");
        response.flushBuffer();

        String lastEventId = request.getHeader("Last-Event-ID");
        // Without the header the id is -1, so a new client is sent every cached event, since
        // cached ids start at 0.
        if (lastEventId == null)
            lastEventId = "-1";

        // Holding this lock stops the notifier between the replay and the add below, so the client
        // neither misses nor repeats an event.
        synchronized (asyncContexts) {
        if (lastEventId != null) {

            int id = Integer.parseInt(lastEventId);
            if (cache.latestId() > id) {
                List<SSEEvent> events = cache.eventsAfter(id);
                Logger.getLogger(EventLogServlet.class.getName()).log(Level.FINE, "Enviando " + events.size() + " eventos perdidos");
                send(writer, events);
                response.flushBuffer();
                // In Windows mode a client that received replayed events is answered at once
                // rather than parked.
                if (isWindows) {
                    return;
                }
            }
        }

        AsyncContext aCtx = request.startAsync(request, response);
        // Whether the context completes, times out or fails, the listener removes it so the
        // notifier stops writing to it.
        aCtx.setTimeout(0x1d4c0);
        aCtx.addListener(new AsyncListener() {
            public void onComplete(AsyncEvent ae) throws IOException {
                asyncContexts.remove(ae.getAsyncContext());
            }

            public void onTimeout(AsyncEvent ae) throws IOException {
                asyncContexts.remove(ae.getAsyncContext());
            }

            public void onError(AsyncEvent ae) throws IOException {
                asyncContexts.remove(ae.getAsyncContext());
            }

            public void onStartAsync(AsyncEvent ae) throws IOException {
            }
        });
        asyncContexts.add(aCtx);
        }

    }

    /**
     * Marks keep-alives: the notifier neither numbers nor caches it, and send writes it as an SSE
     * comment line that browsers ignore.
     */
    class CommentEvent extends SSEEvent {

        public CommentEvent() {
            super("comment");
        }

    }

    @Subscribe
    public void processaLogEvento(LogEventoDispositivo logEventoDispositivo) {
        // o evento publicado é gravado aqui (é o registro consultado em /rs/logeventosdispositivo) e segue com o id
        new LogEventoDispositivoDAO().novo(logEventoDispositivo);
        SSEEvent event = new SSEEvent();
        event.type("logevento");
        event.data(new LogEventoDTO(logEventoDispositivo));
        try {
            // The queue is unbounded, so put does not wait for space; if the thread is interrupted
            // the event is logged and dropped.
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Subscribe
    public void processaContador(Contador contador) {
        SSEEvent event = new SSEEvent();
        event.type("contador");
        event.data(contador);
        try {
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Subscribe
    public void processaSessaoCaixa(SessaoCaixa sessaoCaixa) {
        SSEEvent event = new SSEEvent();
        event.type("caixa");
        event.data(sessaoCaixa);
        try {
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Subscribe
    public void processaLogAcesso(LogAcessoSimplificado logAcesso) {
        SSEEvent event = new SSEEvent();
        event.type("logacesso");
        event.data(new LogAcessoDTO(logAcesso));
        try {
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Subscribe
    public void processaAlertaVisitanteExpirado(StayExpiredEvent alerta) {
        SSEEvent event = new SSEEvent();
        // Type is chosen from tipoUsuario: "V" gives visitante_expirado, "P" gives
        // prestador_expirado; any other value leaves no event: line, so the browser delivers it as
        // a default message.
        if (alerta.getTipoUsuario().equals("V")) {
            event.type("visitante_expirado");
        }
        if (alerta.getTipoUsuario().equals("P")) {
            event.type("prestador_expirado");
        }
        event.data(alerta);
        try {
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Subscribe
    public void processaLogAlerta(LogAlerta alerta) {
        SSEEvent event = new SSEEvent();
        // The event type is the alert enum constant's name in lower case, e.g. ABC becomes "abc".
        event.type(alerta.getTipo().name().toLowerCase());
        event.data(alerta);
        try {
            filaEventos.put(event);
        } catch (InterruptedException ex) {
            Logger.getLogger(EventLogServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void destroy() {
        // Clears the client list, stops the notifier through interruption and detaches the
        // subscribers from the bus.
        asyncContexts.clear();
        notifier.interrupt();
        eventBus.unregister(this);
    }

}
