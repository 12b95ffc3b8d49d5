/*
 * Drives one access-control device over a TCP session on port 3000 that mixes text lines and
 * binary records. connect performs the handshake, login and capability negotiation, then starts a
 * worker thread that owns the socket from then on. After that, public methods only place Command
 * objects on commandQueue. The worker takes them one at a time and runs the matching private
 * routine, or sends NOP as a heartbeat when nothing arrives within 20 seconds. Callers that need
 * an answer (authorize, fetchCardCount, fetchSyncResult) meet the worker at a two-party
 * CyclicBarrier and read the result from shared fields such as authResult, cardCount, apsEntries
 * and accessEntries. Any exception in a routine ends the worker and closes the connection.
 */
package renvivik.controleacesso.device.impl;

import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.DeviceListener;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.exception.AuthException;
import renvivik.controleacesso.sync.SyncData;
import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.registro.CardEntry;
import renvivik.controleacesso.registro.CardEvent;
import renvivik.controleacesso.registro.HolidayRecord;
import renvivik.controleacesso.registro.Schedule;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.util.BinaryReader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlProtocolV1 implements AccessDevice {

    /**
     * Worker commands. Only the states with a case in the worker's switch do anything; a command
     * with any other state is dequeued and ignored.
     */
    public enum ClientState {
        DISCONNECT,
        CONNECT,
        LOGIN,
        IDLE,
        SYNC,
        SYNC_ACC,
        SYNC_CRD,
        DELETE,
        QUITTING,
        AUTH,
        AUTH_0,
        AUTH_1,
        SYNC_TIME,
        HEARTBEAT,
        SYNC_APS,
        SYNC_APS_WAIT,
        RESET_CARD_COUNT,
        GET_CARD_COUNT,
        GET_STATUS;

    }

    public enum LastError {
        NONE,
        UNABLE_TO_CONNECT,
        TIMEOUT,
        WRONG_PASSWORD,
        INVALID_RESPONSE;
    }

    /**
     * Clock fields as the device sends them in the STS reply, one unsigned byte each, with a
     * two-digit year.
     */
    public static class DeviceDateTime {

        public int day;
        public int month;
        public int year;
        public int weekDay;
        public int hour;
        public int minute;
        public int second;

        /**
         * The device year counts from 2000 and Date's year from 1900, hence the +100; the device
         * month is 1-based and Date's is 0-based, hence the -1.
         */
        public Date toDate() {
            return new Date((year + 100), month - 1, day, hour, minute, second);
        }

        @Override
        public String toString() {
	        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(this.toDate());
        }
    }

    /**
     * Reset-cause bits in the status byte read by readStatus; each set bit adds its tag to the
     * alert message.
     */
    private final int wdtBit = 0x01;
    private final int borBit = 0x02;
    private final int rstBit = 0x04;
    private final int cmBit = 0x08;
    private final int stkBit = 0x10;

    /**
     * One queued unit of work: the state picks the worker's routine and params carries its input
     * (AuthOptions for AUTH, SyncData for SYNC).
     */
    public static class Command {

        public ClientState state = null;
        public Object params = null;

        public Command(ClientState pstate) {
            state = pstate;
        }

        public Command(ClientState pstate, Object pparams) {
            state = pstate;
            params = pparams;
        }

        /**
         * Equality and hash use only the state, so two commands with the same state but different
         * params compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Command)) {
                return false;
            }

            return state == ((Command) obj).state;
        }

        @Override
        public int hashCode() {
            return state.hashCode();
        }

    }

    private Logger logger = Logger.getLogger(this.getClass().getName());

    private java.net.Socket client;
    private LastError lastError = LastError.NONE;
    private BufferedReader reader = null;
    private PrintWriter writer;

    private java.util.Date lastActivity = new java.util.Date();
    private DeviceListener listener;

    private Thread thread = null;
    private String response = "";

    /**
     * Shared between caller threads and the worker: callers put commands, the worker polls them.
     */
    private final BlockingSet<Command> commandQueue = new BlockingSet<>();
    private boolean flags[] = new boolean[2];

    private Dispositivo device;

    private volatile boolean connected;
    private long cardCount;
    List<CardEvent> apsEntries = null;
    List<AccessRecord> accessEntries = null;

    /**
     * Each barrier has two parties, one caller thread and the worker, so a result is handed over
     * only when both have reached await.
     */
    private final CyclicBarrier cardBarrier;
    private final CyclicBarrier syncBarrier;
    private final CyclicBarrier authBarrier;

    /**
     * Written by the worker before it awaits authBarrier and read by authorize after its own await
     * returns, so the barrier orders the write before the read.
     */
    private boolean authResult;

    /**
     * Set from the capability line and kept only if the device accepts 64B. It doubles the
     * card-number and timestamp words in SYN, ACC and APS records.
     */
    private boolean is64Bit = false;
    private boolean statusEnabled = false;
    private int status = 0;
    private EventNotifier eventNotifier;

    public AccessControlProtocolV1() {
        cardBarrier = new CyclicBarrier(2);
        syncBarrier = new CyclicBarrier(2);
        authBarrier = new CyclicBarrier(2);

    }

    public void setEventNotifier(EventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    /**
     * Opens the session and starts the worker; on any handshake failure the socket is closed and
     * the exception propagates, so no worker is left running.
     */
    public void connect(renvivik.controleacesso.model.Dispositivo dispositivo, EventNotifier eventNotifier) throws Exception {

        this.device = dispositivo;
        setEventNotifier(eventNotifier);

        // The 30-second socket timeout applies to blocking reads; readLine below waits on its own
        // polling loop instead.
        client = new java.net.Socket(this.device.getEndereco(), 3000);

        client.setKeepAlive(true);

        client.setSoTimeout(30000);

        reader = new BufferedReader(new InputStreamReader(client.getInputStream()));

        writer = new PrintWriter(client.getOutputStream(), true);
        String line;
        DatagramSocket udpClient = null;
        try {
            udpClient = new DatagramSocket();
        } catch (java.net.SocketException ex) {
            throw new Exception("Falha ao conectar. Não foi possível alocar um socket UDP.");
        }
        // Sends a single "D" datagram to UDP port 3002 before reading the TCP greeting; the UDP
        // socket is closed whether or not the send succeeds.
        DatagramPacket datagrama = new DatagramPacket(new byte[64], 64);
        datagrama.setPort(3002);
        datagrama.setAddress(InetAddress.getByName(this.device.getEndereco()));

        datagrama.setData("D".getBytes());

        try {
            udpClient.send(datagrama);
        } finally {
            udpClient.close();
        }
        logger.fine("Conectando dispositivo:" + dispositivo.getIdestacao() + " - " + dispositivo.getEndereco());
        try {
            // The first line must match the station id after trimming. For example, a greeting of
            // "  12 " matches an id of "12".
            line = readLine();

            if (!line.trim().equals(this.device.getIdestacao().trim())) {
                this.closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }

            connected = true;

            // Second line is the device mode: OFF maps to 0 and ON to 1, and anything else aborts
            // the connection.
            line = readLine();
            if (line.equals("OFF")) {
                dispositivo.setModo(0);
            } else if (line.equals("ON")) {
                dispositivo.setModo(1);
            } else {
                this.closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }

            // Third line lists capabilities as substrings: "64BITS" enables wide records and "STS"
            // makes the worker ask for status first.
            response = readLine();

            if (response.contains("64BITS")) {
                is64Bit = true;
            } else {
                is64Bit = false;
            }

            if (response.contains("STS")) {
                statusEnabled = true;
            }

            // A line beginning with 000 signals readiness for login.
            line = readLine();

            if (!line.startsWith("000")) {
                this.closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }

            // The login reply must begin with 100; anything else raises AuthException after
            // closing the socket.
            writer.println("LOG " + device.getSenha());

            line = readLine();

            if (!line.startsWith("100")) {
                this.closeConnection();
                throw new AuthException();
            }
            // 64-bit mode is only requested after login. A reply other than 200 falls back to
            // 32-bit records without failing the connection.
            if (is64Bit) {
                writer.println("64B");
                line = readLine();
                if (!line.startsWith("200")) {
                    is64Bit = false;
                }
            }
        } catch (Exception ex) {
            this.closeConnection();
            throw ex;
        }

        logger.info("Conectado com sucesso:" + dispositivo.getIdestacao());

        // Queue order sets the first work after login: GET_STATUS (only when STS was advertised)
        // and then SYNC_TIME.
        try {
            commandQueue.clear();
            if (statusEnabled) {
                commandQueue.put(new Command(ClientState.GET_STATUS));
            }
            commandQueue.put(new Command(ClientState.SYNC_TIME));
        } catch (InterruptedException ex1) {
        }

        // The worker is the only code that touches the socket after connect returns, so commands
        // never interleave on the wire.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (connected) {
                        Command cmd;
                        try {
                            // An interrupt while waiting (as disconnect sends) re-polls instead of
                            // exiting, so a queued DISCONNECT is still taken and handled.
                            cmd = commandQueue.poll(20, TimeUnit.SECONDS);
                        } catch (InterruptedException ex) {
                            continue;
                        }

                        if (!client.isConnected()) {
                            return;
                        }

                        if (cmd != null) {
                            logger.fine("Comando - Dispositivo " + device.getIdestacao() + " - " + cmd.state.toString());
                            // Each routine throws on a bad reply. That leaves the loop through the
                            // catch and closes the connection in the finally block.
                            switch (cmd.state) {
                                case DISCONNECT:
                                    connected = false;
                                    break;
                                case IDLE:
                                    sendNop();
                                    break;
                                case AUTH:
                                    AuthOptions authOptions = (AuthOptions) cmd.params;
                                    sendAuth(authOptions);
                                    break;
                                case SYNC_TIME:
                                    syncTime();
                                    break;
                                case SYNC:
                                    SyncData data = (SyncData) cmd.params;
                                    syncRecords(data);
                                    break;
                                case SYNC_ACC:
                                    syncAccessData();
                                    break;
                                case SYNC_APS:
                                    syncAps();
                                    break;
                                case GET_CARD_COUNT:
                                    readCardCount();
                                    break;
                                case RESET_CARD_COUNT:
                                    resetCardCountRemote();
                                    break;
                                case GET_STATUS:
                                    readStatus();
                                    break;
                            }

                            continue;
                        }

                        // A poll that times out after 20 seconds with nothing queued sends a
                        // heartbeat instead.
                        sendNop();

                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Erro no protocolo V1", e);
                } finally {
                    closeConnection();
                }
            }
        });

        thread.start();

    }

    /**
     * Clears pending work so DISCONNECT is the next command, then interrupts and joins. The worker
     * either takes DISCONNECT and leaves the loop, or fails inside readLine's sleep; both paths
     * end in closeConnection.
     */
    public void disconnect() {
        logger.log(Level.INFO, "Desconectando: {0}", device.getIdestacao());
        commandQueue.clear();
        commandQueue.add(new Command(ClientState.DISCONNECT));

        try {
            if (thread != null) {
                thread.interrupt();
                thread.join();
            }
        } catch (InterruptedException ex1) {
        }

    }

    /**
     * Called by the worker's finally block and by connect on handshake failure; IO errors while
     * closing are logged and the connected flag is cleared regardless.
     */
    private void closeConnection() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (client != null) {
                if (!client.isClosed()) {
                    logger.log(Level.FINEST, "Socket Fechado: {0}", device.getIdestacao());
                    client.close();
                }
            }

        } catch (IOException ex) {
            logger.log(Level.WARNING, "Falha ao fechar socket", ex);
        }
        this.connected = false;

        logger.log(Level.INFO, "Desconectado: {0}", device.getIdestacao());
        // Resetting here breaks any caller waiting on these barriers with BrokenBarrierException.
        // fetchCardCount and fetchSyncResult then fail instead of hanging on a dead connection.
        cardBarrier.reset();
        syncBarrier.reset();
    }

    /**
     * The listener is kept in a shared field and used later by syncRecords on the worker thread to
     * report progress, success and failure.
     */
    public void sync(SyncData sync, DeviceListener pListener) {
        listener = pListener;
        commandQueue.offer(new Command(ClientState.SYNC, sync));
    }

    /**
     * Synchronized so only one caller at a time pairs with the worker on authBarrier. Returns
     * false without waiting if the queue does not accept the command.
     */
    public synchronized boolean authorize(renvivik.controleacesso.api.AuthOptions options) {
        if (commandQueue.offer(new Command(ClientState.AUTH, options))) {
            try {
                authBarrier.await();
            } catch (Exception ex) {
                logger.log(Level.FINE, "Timeout ao aguardar send auth: %s", ex);
                return false;
            }

            return authResult;
        }

        return false;
    }

    /**
     * Needs both the flag cleared by closeConnection and the socket's own connected state.
     */
    public boolean isConnected() {
        return this.connected && this.client.isConnected();
    }

    /**
     * Runs the request on a new single-thread executor so the caller gets a Future. shutdown lets
     * that thread end once the task completes.
     */
    public Future<Long> fetchCardCount() {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<Long> cards = pool.submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Locking on cardBarrier lets only one fetch at a time queue GET_CARD_COUNT and
                // wait. Otherwise two waiting fetches could trip the barrier with each other
                // instead of with the worker.
                synchronized (cardBarrier) {
                    commandQueue.offer(new Command(ClientState.GET_CARD_COUNT));

                    try {
                        cardBarrier.await();
                    } catch (Exception ex) {
                        throw new Exception("Timeout no card count", ex);
                    }

                    return cardCount;
                }
            }
        });
        pool.shutdown();
        return cards;
    }

    public void resetCardCount() {

        commandQueue.offer(new Command(ClientState.RESET_CARD_COUNT));
    }

    /**
     * Collects two result sets in a fixed order: APS card events first, then access records. Each
     * step queues its command and waits on syncBarrier until the worker has filled the matching
     * list.
     */
    public Future<renvivik.controleacesso.sync.SyncResult> fetchSyncResult() {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<renvivik.controleacesso.sync.SyncResult> sync = pool.submit(new Callable<renvivik.controleacesso.sync.SyncResult>() {
            @Override
            public renvivik.controleacesso.sync.SyncResult call() throws Exception {
                commandQueue.put(new Command(ClientState.SYNC_APS));
                try {
                    syncBarrier.await();
                } catch (Exception ex) {
                    throw new Exception("Falha ao sincronizar APS", ex);
                }

                renvivik.controleacesso.sync.SyncResult s = new renvivik.controleacesso.sync.SyncResult();
                if (apsEntries != null) {
                    CardEvent[] apb = new CardEvent[apsEntries.size()];
                    s.setCardEvents(apsEntries.toArray(apb));
                }

                // After this barrier trips, the worker goes on to send DEL, so the access records
                // are already stored in accessEntries when deletion is requested.
                commandQueue.put(new Command(ClientState.SYNC_ACC));
                try {
                    syncBarrier.await();
                } catch (Exception ex) {
                    throw new Exception("Falha ao sincronizar ACC", ex);
                }
                AccessRecord[] acc = new AccessRecord[accessEntries.size()];
                s.setAccessRecords(accessEntries.toArray(acc));

                return s;
            }
        });
        pool.shutdown();
        return sync;
    }

    /**
     * Polls ready() once a second and gives up after 31 sleeps, roughly 31 seconds, so a silent
     * device does not block forever. End of stream (null) is also reported as an exception.
     */
    private String readLine() throws Exception {

        String line = null;

        int waited = 0;
        try {
            // An interrupt during the sleep also ends the wait with an exception, which is how
            // disconnect can stop a worker that is blocked here.
            while (!reader.ready()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    logger.log(Level.FINEST, "readLineFromSocket in.ready interrupted", ex);
                    throw new Exception("Falha ao conectar. Timeout aguardando socket.");
                }
                waited++;

                if (waited > 30) {
                    logger.log(Level.SEVERE, "Timeout no in.ready " + waited);
                    throw new Exception("Falha ao conectar. Timeout aguardando socket.");
                }
            }
        } catch (IOException e) {
            throw new Exception("Falha ao ler uma resposta da controladora. Socket não pronto.");
        }
        try {
            line = reader.readLine();
        } catch (IOException exc) {
            throw new Exception("Falha ao ler uma resposta da controladora. Falha no readLine.");
        }

        if (line == null) {
            throw new Exception("Falha ao ler uma resposta da controladora. Retornou Null.");
        }

        return line;

    }

    /**
     * Places an arbitrary command on the same queue the worker reads.
     */
    public void enqueue(Command command) {
        commandQueue.offer(command);
    }

    /**
     * Builds "AUTH <door> <D|M> <card>" with optional direction and value. For example, door 2,
     * direct, card 4711 and no direction gives "AUTH 2 D 4711".
     */
    private void sendAuth(AuthOptions auth) throws Exception {
        logger.finest("Executando smAuth");
        this.lastActivity = new java.util.Date();

        String command = "AUTH ";

        command += auth.getDoor() + " ";
	    String authParametros;
	    if (auth.isDirect()) {
		    authParametros = "D ";
	    } else {
		    authParametros = "M ";
	    }
	    // A missing card number is sent as 0.
	    if (auth.getCard() != null) {
		    authParametros += auth.getCard();
	    } else {
		    authParametros += "0";
	    }

        // The direction goes out as its enum ordinal, so reordering that enum changes what the
        // device receives.
        if (auth.getDirection() != null) {
	        authParametros += " " + auth.getDirection().ordinal() + " " + String.valueOf(auth.getVaca());
        }

        writer.println(command + authParametros);
        writer.flush();

        // A 200 reply releases the waiting authorize call with true. Any other reply releases it
        // with false, then throws out of the loop and closes the connection.
        if (!readLine().startsWith("200")) {
            authResult = false;
	        logger.log(Level.FINEST, "Retorno invalido do comando de abrir porta: %s", command);
            try {
                authBarrier.await();
            } catch (Exception ex) {
                logger.log(Level.FINEST, "Falha no wait pelo auth barrier", ex);
            }
            throw new Exception("Falha ao enviar auth");
        }

        // Set before awaiting so that authorize reads true once the barrier trips.
        authResult = true;

        try {
            authBarrier.await();
        } catch (Exception ex) {
            throw new Exception("Falha ao sinalizar abertura de porta", ex);
        }

    }

    /**
     * Sends STS and reads eight raw bytes straight from the socket stream: status, day, month,
     * year, weekday, hour, minute and second. A text line starting with 200 must follow.
     */
    private void readStatus() throws Exception {
        DeviceDateTime dateTime = new DeviceDateTime();

        DataInputStream in;
        try {
            in = new DataInputStream(client.getInputStream());

        } catch (IOException ex) {
            throw new Exception("Falha ao obter input stream no smStatus", ex);
        }
        writer.println("STS");
        writer.flush();

        try {
            status = BinaryReader.readUnsignedByte(in);
            dateTime.day = BinaryReader.readUnsignedByte(in);
            dateTime.month = BinaryReader.readUnsignedByte(in);
            dateTime.year = BinaryReader.readUnsignedByte(in);
            dateTime.weekDay = BinaryReader.readUnsignedByte(in);
            dateTime.hour = BinaryReader.readUnsignedByte(in);
            dateTime.minute = BinaryReader.readUnsignedByte(in);
            dateTime.second = BinaryReader.readUnsignedByte(in);

        } catch (Exception ex) {
            throw new Exception("Falha ao ler status.", ex);
        }

        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao ler card count.");
        }

        try {
            String mensagem = device.getIdestacao() + " horário início: " + dateTime.toString() + ".";
            // Status 0 means no reset cause. Status 0x05, for example, sets the WDT and RST bits
            // and appends " WDT  RST " to the message.
            if (status > 0) {
                String motivo = "";
                if ((status & wdtBit) > 0) {
                    motivo += " WDT ";
                }
                if ((status & borBit) > 0) {
                    motivo += " BOR ";
                }
                if ((status & rstBit) > 0) {
                    motivo += " RST ";
                }
                if ((status & cmBit) > 0) {
                    motivo += " CM ";
                }
                if ((status & stkBit) > 0) {
                    motivo += " STK ";
                }
                mensagem += " Motivo Reset:" + motivo + ".";
            }

            // The alert is posted only when the ipwide.debug system property is "true" and a
            // notifier is set; failures here are logged and do not end the session.
            boolean debug = Boolean.parseBoolean(System.getProperty("ipwide.debug"));
            if (eventNotifier != null && debug) {
                eventNotifier.post(new LogEventoDispositivo(device, TipoEventoDispositivo.ALERTA, mensagem));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao enviar alerta", e);

        }
    }

    /**
     * Sends local time as "TIM DD:MM:YY:W:HH:MM:SS" with a two-digit year offset from 2000. A
     * reply that does not start with 200 throws and ends the session.
     */
    private void syncTime() throws Exception {
        logger.finest("Executando smTime");

        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date());

        String time = String.format("%1$02d", c.get(Calendar.DATE)) + ":";
        time += String.format("%1$02d", c.get(Calendar.MONTH) + 1) + ":";
        time += String.format("%1$02d", c.get(Calendar.YEAR) - 2000) + ":";

        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, so a Tuesday at 14:07:09
        // contributes ":3:14:07:09".
        time += String.format("%1$1d", c.get(Calendar.DAY_OF_WEEK)) + ":";

        time += String.format("%1$02d", c.get(Calendar.HOUR_OF_DAY)) + ":";
        time += String.format("%1$02d", c.get(Calendar.MINUTE)) + ":";
        time += String.format("%1$02d", c.get(Calendar.SECOND));

        writer.println("TIM " + time);
        writer.flush();

        if (!readLine().startsWith("200")) {
            logger.log(Level.FINEST, "Falha ao sincronizar horario. {0}", time);
            throw new Exception("Falha ao sincronizar horário");
        }
    }

    /**
     * Uploads cards, time tables and holidays in that order, each section as a count followed by
     * its records. The device acknowledges counts and non-empty sections with 401 and the whole
     * upload with a final 200.
     */
    private void syncRecords(SyncData syncData) throws Exception {

        try {
            logger.finest("Executando smSync");
            int indSy;

            lastActivity = new java.util.Date();
            writer.println("SYN");
            writer.flush();

            if (!readLine().startsWith("200")) {
                throw new Exception("Resposta invalida ao iniciar sincronizacao.");
            }

            // Progress weights are 23 per card, 7 per time table and 3 per holiday. With 2 cards,
            // 1 table and no holidays the total is 53, and progress reports 43, 86 and then 100.
            // The division only runs inside loops, where the total is above zero.
            int totalProgress = ((syncData.getCardCount() * 23) + (syncData.getTimeTableCount() * 7) + (syncData.getHolidayCount() * 3));
            int currentProgress = 0;

            DataOutputStream out = null;
            listener.onProgress(device, 0);
            try {
                out = new DataOutputStream(client.getOutputStream());
                // Card count goes out as a binary short on the same socket, followed by a 401
                // acknowledgement line.
                BinaryReader.writeShort(out, syncData.getCardCount(), true);

                if (!readLine().startsWith("401")) {
                    throw new Exception("Resposta invalida ao sincronizar CardCount.");
                }

            } catch (IOException ex) {
                throw new Exception("Falha ao sincronizar CardCount.", ex);
            }

            // The 401 after the records is only read when at least one card was sent; with zero
            // cards only the count's 401 is expected.
            if (syncData.getCardCount() > 0) {
                for (indSy = 0; indSy < syncData.getCardCount(); indSy++) {
                    try {
                        CardEntry card = syncData.getCard(indSy);
                        // In 64-bit mode the card number is sent as two ints, low word first and
                        // then the upper 32 bits; in 32-bit mode only the low word goes out.
                        BinaryReader.writeInt(out, (int) (card.cardNumber & 0xFFFFFFFF), true);
                        if (is64Bit) {
                            BinaryReader.writeInt(out, (int) ((card.cardNumber >>> 32) & 0xFFFFFFFF), true);
                        }
                        out.writeByte((byte) card.flagA);
                        for (int i = 0; i < 8; i++) {
                            out.writeByte((byte) card.pinDigits[i]);
                        }

                        out.writeByte((byte) card.code.partA);
                        out.writeByte((byte) card.code.partB);
                        out.writeByte((byte) card.code.partC);
                        out.writeByte(card.sequence);
                        // Packs two nibbles into one byte: attempts in the low half and the low 4
                        // bits of checksum in the high half. Attempts 2 with checksum 0x1A gives
                        // 0xA2.
                        out.writeByte((byte) (card.attempts | ((card.checksum & 0x0f) << 4)));
                        BinaryReader.writeInt(out, (int) (card.updatedAt & 0x00000000FFFFFFFF), true);
                        if (is64Bit) {
                            BinaryReader.writeInt(out, (int) ((card.updatedAt >>> 32) & 0xFFFFFFFF), true);
                        }
                        // Each card record ends with a zero byte.
                        out.writeByte(0);
                        out.flush();

                    } catch (IOException ex) {
                        throw new Exception("Falha ao sincronizar Card.", ex);
                    }
                    currentProgress += 23;
                    listener.onProgress(device, (100 * currentProgress) / totalProgress);

                }
                if (!readLine().startsWith("401")) {
                    throw new Exception("Resposta invalida ao sincronizar Card.");
                }
            }

            try {
                BinaryReader.writeShort(out, syncData.getTimeTableCount(), true);
            } catch (IOException ex) {
                throw new Exception("Falha ao sincronizar TableCount.", ex);
            }

            if (!readLine().startsWith("401")) {
                throw new Exception("Resposta invalida ao sincronizar TableCount.");
            }

            // Time-table records are six bytes each: days, start hour and minute, end hour and
            // minute, and kind.
            if (syncData.getTimeTableCount() > 0) {

                for (indSy = 0; indSy < syncData.getTimeTableCount(); indSy++) {
                    try {
                        Schedule schedule = syncData.getTimeTable(indSy);
                        out.writeByte(schedule.days);
                        out.writeByte(schedule.start.hour);
                        out.writeByte(schedule.start.minute);
                        out.writeByte(schedule.end.hour);
                        out.writeByte(schedule.end.minute);
                        out.writeByte(schedule.kind);
                        out.flush();

                    } catch (IOException ex) {
                        throw new Exception("Falha ao sincronizar TimeTable.", ex);
                    }
                    currentProgress += 7;
                    listener.onProgress(device, (100 * currentProgress) / totalProgress);
                }
                if (!readLine().startsWith("401")) {
                    throw new Exception("Resposta invalida ao sincronizar TimeTable.");
                }
            }
            try {
                BinaryReader.writeShort(out, syncData.getHolidayCount(), true);
            } catch (IOException ex) {
                throw new Exception("Falha ao sincronizar HolidayCount.", ex);
            }

            if (!readLine().startsWith("401")) {
                throw new Exception("Resposta invalida ao sincronizar HolidayCount.");
            }

            // Holiday records are three bytes (day, month, year) with no 401 after them. The final
            // 200 below serves as their acknowledgement and ends the upload.
            if (syncData.getHolidayCount() > 0) {
                for (indSy = 0; indSy < syncData.getHolidayCount(); indSy++) {
                    try {
                        HolidayRecord holiday = syncData.getHoliday(indSy);
                        out.writeByte(holiday.date.day);
                        out.writeByte(holiday.date.month);
                        out.writeByte(holiday.date.year);
                        out.flush();

                    } catch (IOException ex) {
                        throw new Exception("Falha ao sincronizar Holiday.", ex);
                    }
                    currentProgress += 3;
                    listener.onProgress(device, (100 * currentProgress) / totalProgress);
                }
            }

            if (!readLine().startsWith("200")) {
                throw new Exception("Resposta invalida ao sincronizar Holiday.");
            }

            listener.onProgress(device, 100);
            listener.onSuccess(device);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Falha na sincronização", ex);
            if (ex.getCause() != null) {
                logger.log(Level.SEVERE, "Causa falha sincronização", ex.getCause());
            }

            listener.onFailure(device);
            throw ex;
        }
    }

    /**
     * Downloads access records with ACC, hands them to fetchSyncResult through syncBarrier, and
     * only then sends DEL.
     */
    private void syncAccessData() throws Exception {
        String line;
        logger.finest("Executando smSyncAcc");
        this.lastActivity = new java.util.Date();
        DataInputStream in;
        try {
            in = new DataInputStream(client.getInputStream());
        } catch (IOException ex) {
            throw new Exception("Falha ao sincronizar ao obter inputstream para sincronizar ACC.", ex);
        }
        writer.println("ACC");
        writer.flush();

        try {
            // The status line is read byte by byte through the DataInputStream, which reads
            // straight from the socket stream rather than through the BufferedReader used by
            // readLine.
            line = in.readLine();

        } catch (IOException ex) {
            throw new Exception("Falha ao ler resposta da sincronização de ACC.", ex);
        }

        if (!line.startsWith("200")) {
            throw new Exception("Resposta invalida na sincronização de ACC.");
        }
        try {
            // An unsigned 32-bit record count precedes the records; the list is replaced on every
            // call, so each call returns only the records from this download.
            long count = BinaryReader.readUnsignedInt(in, true);
            accessEntries = new ArrayList<>();

	        for (int i = 0; i < count; i++) {
		        AccessRecord record = new AccessRecord();
		        // In 64-bit mode a second word supplies the upper 32 bits, which are shifted and
		        // ORed in; a high word of 1 adds 4294967296 to the card number.
		        record.cardNumber = BinaryReader.readUnsignedInt(in, true);
		        if (is64Bit) {
			        long nibble = BinaryReader.readUnsignedInt(in, true);
			        nibble = nibble << 32;
			        record.cardNumber = record.cardNumber | nibble;
		        }
		        // Date and time come as six single bytes in day, month, year, hour, minute and
		        // second order.
		        record.time.day = (char) in.readByte();
		        record.time.month = (char) in.readByte();
		        record.time.year = (char) in.readByte();
		        record.time.hour = (char) in.readByte();
		        record.time.minute = (char) in.readByte();
		        record.time.second = (char) in.readByte();
		        record.status = BinaryReader.readUnsignedShort(in, true);

		        record.extended = BinaryReader.readUnsignedByte(in);
		        // The trailing short and byte of each record are read only to keep the stream
		        // aligned, and their values are discarded. A 32-bit record is therefore 16 bytes
		        // long.
		        BinaryReader.readUnsignedShort(in, true);
		        BinaryReader.readUnsignedByte(in);

                accessEntries.add(record);
		        try {

			        // Pauses one millisecond per record; an interrupt here is ignored and the
			        // download continues.
			        Thread.sleep(1);
		        } catch (InterruptedException ex) {
		        }
	        }
        } catch (IOException ex) {
            throw new Exception("Falha ao ler AccessData.", ex);
        }

        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao ler ApSyncStatus.");
        }

        this.lastActivity = new java.util.Date();

        try {
            syncBarrier.await();
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Falha no wait pelo sync barrier", ex);
            throw new Exception("Timeout ao sinalizar fim de sync do access data.");
        }

        // DEL goes out only after the barrier has handed accessEntries to fetchSyncResult, so the
        // records are already held on the host when the device is told to delete them. Any failure
        // before this point throws and skips DEL.
        writer.println("DEL");
        writer.flush();
        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao deletar eventos.");
        }
    }

    /**
     * Downloads APS card events with the same framing as ACC: a 200 line, an unsigned count, count
     * words, then a 200 line. It ends at syncBarrier without a delete step.
     */
    private void syncAps() throws Exception {
        String line;
        logger.finest("Executando smSyncAps");
        this.lastActivity = new java.util.Date();
        DataInputStream in;
        try {
            in = new DataInputStream(client.getInputStream());
        } catch (IOException ex) {
            throw new Exception("Falha ao sincronizar ao obter inputstream para sincronizar APS.", ex);
        }
        writer.println("APS");
        writer.flush();

        try {
            line = in.readLine();

        } catch (IOException ex) {
            throw new Exception("Falha ao ler resposta da sincronização de APS.", ex);
        }

        if (!line.startsWith("200")) {
            throw new Exception("Resposta invalida na sincronização de APS.");
        }
        try {
            long count = BinaryReader.readUnsignedInt(in, true);
            apsEntries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // In 64-bit mode each entry is two words and the second overwrites the first, so
                // only the second word is decoded.
                long valor = BinaryReader.readUnsignedInt(in, true);

                if (is64Bit) {
                    valor = BinaryReader.readUnsignedInt(in, true);
                }

                // bits 0-25: card number, bits 26-29: reader, bits 30-31: status
                CardEvent apss = new CardEvent();
                // For 0x84000123 this yields card number 0x123 (291), status 2 and 1 for the 4-bit
                // field.
                apss.cardNumber = (valor & 0x3FFFFFF);
                apss.status = (int) ((valor >> 30) & 0x03);
                apss.extra = (int) ((valor >> 26) & 0x0F);

                // Entries whose card number decodes to zero are dropped, so the list can be
                // shorter than the count sent.
                if (apss.cardNumber != 0) {
                    apsEntries.add(apss);
                }

            }

        } catch (IOException ex) {
            throw new Exception("Falha ao ler ApSyncStatus.", ex);
        }

        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao ler ApSyncStatus.");
        }

        this.lastActivity = new java.util.Date();

        try {
            syncBarrier.await();
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Falha no wait pelo sync barrier", ex);
            throw new Exception("Falha ao sinalizar fim do sync de aps", ex);
        }
    }

    /**
     * Sends GCC, reads an unsigned 32-bit count, confirms the 200 line, then releases the
     * fetchCardCount caller through cardBarrier.
     */
    private void readCardCount() throws Exception {
        logger.finest("Executando smGetCardCount");
        DataInputStream in;
        try {
            in = new DataInputStream(client.getInputStream());

        } catch (IOException ex) {
            throw new Exception("Falha ao obter input stream no card count.", ex);
        }

        writer.println("GCC");
        writer.flush();

        try {
            cardCount = BinaryReader.readUnsignedInt(in, true);

        } catch (Exception ex) {
            throw new Exception("Falha ao ler card count.", ex);
        }

        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao ler card count.");
        }

        try {
            cardBarrier.await();
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Falha no wait pelo card barrier", ex);
            throw new Exception("Falha ao sinalizar fim do get card count", ex);
        }
    }

    /**
     * Sends RSC and, once the device confirms with 200, zeroes the locally cached count. There is
     * no barrier, so resetCardCount returns without waiting for this.
     */
    private void resetCardCountRemote() throws Exception {
        logger.finest("Executando smResetCardCount");

        writer.println("RSC");
        writer.flush();

        if (!readLine().startsWith("200")) {
            throw new Exception("Resposta invalida ao resetar card count.");
        }

        this.cardCount = 0;

    }

    /**
     * Heartbeat: NOP should be answered with a line starting 400. One mismatch is tolerated by
     * sending a second NOP to resynchronise the line stream; a second mismatch throws and ends the
     * session.
     */
    private void sendNop() throws Exception {
        writer.println("NOP");
        writer.flush();

        String temp = readLine();
        if (!temp.startsWith("400")) {
            logger.log(Level.SEVERE, "Resposta inválida no NOP. Ocorreu uma desincronização no protocolo?");
            writer.println("NOP");
            writer.flush();

            temp = readLine();
            if (!temp.startsWith("400")) {
                throw new Exception("Erro na resposta ao NOP.");
            }
        }
    }
}
