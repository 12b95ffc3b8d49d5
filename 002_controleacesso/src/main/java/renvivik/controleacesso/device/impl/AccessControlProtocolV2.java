/*
 * Drives one access-control device over two channels: a line-based TCP session on port 3000 for
 * the handshake, clock setting and NOP keep-alives, and HTTP requests with Basic authorization to
 * the same address for bulk uploads and downloads. connect performs the handshake, then starts a
 * worker thread that takes Commands from commandQueue, waiting up to 3 seconds each time, and
 * sends a heartbeat whenever none arrives. The public request methods mostly just enqueue Commands
 * for that worker. Results go back to callers through shared fields (cardCount, apsRecords,
 * accessRecords) that are handed over at two-party CyclicBarriers. Static encoders build binary
 * payloads with a 2-byte little-endian count header, and the parse methods read the device's
 * binary logs back.
 */
package renvivik.controleacesso.device.impl;

import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.DeviceListener;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.exception.AuthException;
import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.registro.CardEntry;
import renvivik.controleacesso.registro.CardEvent;
import renvivik.controleacesso.registro.FingerprintRecord;
import renvivik.controleacesso.registro.HolidayRecord;
import renvivik.controleacesso.registro.Schedule;
import renvivik.controleacesso.sync.SyncData;
import renvivik.controleacesso.sync.SyncResult;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.helpers.Base64Codec;
import renvivik.controleacesso.util.BinaryReader;
import renvivik.controleacesso.util.FingerprintCRC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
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

import org.apache.commons.lang.ArrayUtils;

/**
 * Conexao TCP/IP para trocar informcoes com controladoras de acessos.<p>
 * O usuario deve chamar o metodo {@link #connect(Dispositivo, EventNotifier) } para iniciar a conexao, e
 *  {@link #disconnect() } para encerrar a conexao. Após iniciar a conexao, o usuario passa
 * novos comandos chamando o metodo {@link #enqueue(Command) } para enfileirar os comandos de sincoinizacao,
 * ação ou configuração no dispositivo e processa os comandos em uma thread diferente da atual.<p>
 * A lista de comandos disponiveis é definida pela classe {@link ClientState }.<p>
 * Sempre que a fila fica 3 segundos sem comandos, ele envia um NOP para
 * manter a conexão TCP/IP.<p>
 */
public class AccessControlProtocolV2 implements AccessDevice {
    /**
     * Command kinds for the worker. Its switch acts on DISCONNECT, IDLE, AUTH, SYNC_TIME, SYNC,
     * SYNC_ACC, SYNC_APS, GET_CARD_COUNT and RESET_CARD_COUNT, and any other value passes through
     * the switch with no effect.
     */
    public static enum ClientState { DISCONNECT, CONNECT, LOGIN, IDLE, SYNC, SYNC_ACC, SYNC_CRD,
                    DELETE, QUITTING, AUTH, AUTH_0, AUTH_1, SYNC_TIME, HEARTBEAT, SYNC_APS, SYNC_APS_WAIT,
                    RESET_CARD_COUNT, GET_CARD_COUNT };
                    
    public static enum LastError { NONE, UNABLE_TO_CONNECT, TIMEOUT, WRONG_PASSWORD, INVALID_RESPONSE };
    /**
     * A queued request for the worker thread. The type of params depends on state: AuthOptions for
     * AUTH and SyncData for SYNC, both cast without a check in the worker.
     */
    public static class Command {
        public ClientState state = null;
        public Object params = null;

        public Command (ClientState state) { this.state = state; }
        public Command (ClientState state, Object params) { this.state = state; this.params = params; }

        /**
         * Equality ignores params, so two Commands with the same state but different payloads
         * compare equal, and a hash-based set keeps only one of them.
         */
        @Override public boolean equals (Object obj) {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            if (! (obj instanceof Command))
                return false;
            return this.state == ((Command) obj).state;
        }

        /**
         * Kept consistent with equals by hashing only the state.
         */
        @Override public int hashCode () {
            return this.state.hashCode ();
        }
    }
    private Logger logger = Logger.getLogger(getClass().getName());
    private Socket client;
    private LastError lastError = LastError.NONE;
    private BufferedReader reader = null;
    private PrintWriter writer;
    private Date lastActivity = new Date();
    private SyncData pendingSync;
    private DeviceListener syncListener;
    private Thread thread = null;
    private String deviceInfo = "";
    /**
     * Filled by any caller thread and drained only by the worker thread that connect starts.
     */
    private final BlockingSet<Command> commandQueue = new BlockingSet<Command>();
    private boolean stop = false;
    private boolean flags[] = new boolean[2];
    private Dispositivo device;
    /**
     * Volatile because the worker loop and isConnected read it on different threads, while
     * closeConnection and the DISCONNECT case write it.
     */
    private volatile boolean connected;
    /**
     * Written by the worker in readCardCount or resetDeviceCardCount, and read by the
     * fetchCardCount task once both have passed cardCountBarrier.
     */
    private long cardCount;
    /**
     * Both lists are filled by the worker (syncAps and syncAccess) and read by the fetchSyncResult
     * task after apsBarrier trips, which is the point where the handoff happens.
     */
    List<CardEvent> apsRecords = null;
    List<AccessRecord> accessRecords = null;
    /**
     * Each barrier has two parties: the worker and one waiting caller task. closeConnection resets
     * both, so a waiting task gets a BrokenBarrierException instead of blocking forever.
     */
    CyclicBarrier apsBarrier, cardCountBarrier;
    /**
     * Set during connect from the device's info line and its reply to "64B". It switches card
     * fields between 4 and 8 bytes in every encoder and parser.
     */
    public boolean use64BitCards = false;

    public AccessControlProtocolV2 () {
        apsBarrier = new CyclicBarrier (2);
        cardCountBarrier = new CyclicBarrier (2);
    }

    /**
     * Builds the card upload: a 2-byte little-endian count, then one fixed record per card. A
     * record is the card number (4 bytes little-endian, plus 4 zero bytes in 64-bit mode), flagA,
     * 8 PIN digits, three code parts, sequence, attempts/checksum, updatedAt (4 bytes, plus 4
     * zeros) and a zero pad byte: 23 bytes, or 31 in 64-bit mode. Example: 2 cards in 32-bit mode
     * give 2 + 2*23 = 48 bytes with header 0x02 0x00. cards must hold at least cardCount entries,
     * and the header keeps only the low 16 bits of cardCount.
     */
    public static byte[] encodeCards (CardEntry[] cards, int cardCount, boolean wiegand64) {
        byte[] bytes = new byte[2 + (wiegand64 ? 31 : 23) * cardCount];
        int count = 0;

        bytes[count++] = (byte) (cardCount & 0xFF);
        bytes[count++] = (byte) ((cardCount >>> 8) & 0xFF);

        for (int i = 0; i < cardCount; i ++) {
            bytes[count++] = (byte) (cards[i].cardNumber & 0xFF);
            bytes[count++] = (byte) ((cards[i].cardNumber >>> 8) & 0xFF);
            bytes[count++] = (byte) ((cards[i].cardNumber >>> 16) & 0xFF);
            bytes[count++] = (byte) ((cards[i].cardNumber >>> 24) & 0xFF);
            // bit complete
            if (wiegand64) {
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
            }

            bytes[count++] = (byte) cards[i].flagA;
            for (int j = 0; j < 8; j++)
                bytes[count++] = (byte) cards[i].pinDigits[j];

            bytes[count++] = (byte) cards[i].code.partA;
            bytes[count++] = (byte) cards[i].code.partB;
            bytes[count++] = (byte) cards[i].code.partC;
            bytes[count++] = cards[i].sequence;
            // Packs two values into one byte: attempts in the low nibble and the low 4 bits of
            // checksum in the high nibble. Example: attempts 3 and checksum 0x1A give 0x03 | 0xA0
            // = 0xA3.
            bytes[count++] = (byte) (cards[i].attempts | ((cards[i].checksum & 0xF) << 4));
            bytes[count++] = (byte) (cards[i].updatedAt & 0xFF);
            bytes[count++] = (byte) ((cards[i].updatedAt >>> 8) & 0xFF);
            bytes[count++] = (byte) ((cards[i].updatedAt >>> 16) & 0xFF);
            bytes[count++] = (byte) ((cards[i].updatedAt >>> 24) & 0xFF);
            // bits complete
            if (wiegand64) {
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
            }
            // The trailing zero completes the record to 23 (or 31) bytes, which matches the size
            // reserved in the allocation.
            bytes[count++] = 0;
        }
        return bytes;
    }

    /**
     * Builds the fingerprint upload: a 2-byte count, then per entry the card number (4 bytes
     * little-endian, 8 in 64-bit mode), followed by the template bytes and the CRC that
     * FingerprintCRC computes over the template. The allocation reserves 942 bytes for template
     * plus CRC, so their combined length must be exactly 942. A longer pair overruns the array,
     * and a shorter one leaves zero bytes that shift later records. Example: 3 entries in 32-bit
     * mode take 2 + 3*946 = 2840 bytes.
     */
    public static byte[] encodeFingerprints (FingerprintRecord[] fingerprints, int fingerprintCount, boolean wiegand64) {
        byte[] bytes = new byte[2 + (942 + (wiegand64 ? 8 : 4)) * fingerprintCount];
        int count = 0;

        bytes[count++] = (byte) (fingerprintCount & 0xFF);
        // Shift binds tighter than &, so this computes the same value as the parenthesized form in
        // encodeCards.
        bytes[count++] = (byte) (fingerprintCount >>> 8 & 0xFF);

        for (int i = 0; i < fingerprintCount; i++) {
            bytes[count++] = (byte) (fingerprints[i].cardNumber & 0xFF);
            bytes[count++] = (byte) (fingerprints[i].cardNumber >>> 8 & 0xFF);
            bytes[count++] = (byte) (fingerprints[i].cardNumber >>> 16 & 0xFF);
            bytes[count++] = (byte) (fingerprints[i].cardNumber >>> 24 & 0xFF);
            if (wiegand64) {
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
                bytes[count++] = 0;
            }


            for (int j = 0; j < fingerprints[i].template.length; j++)
                bytes[count++] = fingerprints[i].template[j];

            byte[] crc = FingerprintCRC.calculate (fingerprints[i].template);
            for (int j = 0; j < crc.length; j++)
                bytes[count++] = crc[j];
        }

        return bytes;
    }

    /**
     * Builds the time-table upload: a 2-byte count, then 6 bytes per schedule (days, start hour,
     * start minute, end hour, end minute, kind). Each field keeps only its low 8 bits. Example: 4
     * schedules give 2 + 24 = 26 bytes.
     */
    public static byte[] encodeTables (Schedule[] tables, int tableCount) {
        byte[] bytes = new byte[2 + 6 * tableCount];
        int count = 0;

        bytes[count++] = (byte) (tableCount & 0xFF);
        bytes[count++] = (byte) (tableCount >>> 8 & 0xFF);

        for (int i = 0; i < tableCount; i++) {
            bytes[count++] = (byte) tables[i].days;
            bytes[count++] = (byte) tables[i].start.hour;
            bytes[count++] = (byte) tables[i].start.minute;
            bytes[count++] = (byte) tables[i].end.hour;
            bytes[count++] = (byte) tables[i].end.minute;
            bytes[count++] = (byte) tables[i].kind;
        }

        return bytes;
    }

    /**
     * Builds the holiday upload: a 2-byte count, then day, month and year as one byte each, so
     * every field is cut to its low 8 bits. Example: 10 holidays give 2 + 30 = 32 bytes.
     */
    public static byte[] encodeHolidays (HolidayRecord[] holidays, int holidayCount) {
        byte[] bytes = new byte[2 + 3 * holidayCount];
        int count = 0;

        bytes[count++] = (byte) (holidayCount & 0xFF);
        bytes[count++] = (byte) (holidayCount >>> 8 & 0xFF);

        for (int i = 0; i < holidayCount; i++) {
            bytes[count++] = (byte) holidays[i].date.day;
            bytes[count++] = (byte) holidays[i].date.month;
            bytes[count++] = (byte) holidays[i].date.year;
        }

        return bytes;
    }

    /**
     * Reads the access log as back-to-back fixed records until the stream is empty. Each record is
     * the card number (4 bytes, or 8 in 64-bit mode), six time bytes, a 2-byte status, two single
     * bytes and 2 discarded bytes: 16 bytes in 32-bit mode and 20 in 64-bit mode. An empty array
     * gives an empty list. Any read failure, such as a trailing partial record, returns null
     * instead of a partial list, and syncAccess treats that null as a failed sync.
     */
    public List<AccessRecord> parseAccessRecords (byte data[]) {
        DataInputStream dis = new DataInputStream (new ByteArrayInputStream(data));
        List<AccessRecord> listaAcessos = new ArrayList<AccessRecord>();
        long temp_card;
        if (data == null || (data != null && data.length == 0))
            return listaAcessos;

        try {
            while (dis.available() > 0) {
                AccessRecord record = new AccessRecord();
                record.cardNumber = BinaryReader.readUnsignedInt(dis, true);

                // The second 32-bit word is the high half of the card number. Example: low
                // 0x00001234 and high 0x00000001 combine to 0x100001234.
                if (use64BitCards) {
                    temp_card = BinaryReader.readUnsignedInt (dis, true);
                    temp_card = temp_card << 32;

                    record.cardNumber = record.cardNumber | temp_card;
                }

                // Time fields arrive as one byte each in the order day, month, year, hour, minute,
                // second.
                record.time.day = (char) dis.readByte();
                record.time.month = (char) dis.readByte();
                record.time.year = (char) dis.readByte();
                record.time.hour = (char) dis.readByte();
                record.time.minute = (char) dis.readByte();
                record.time.second = (char) dis.readByte();
                record.status = BinaryReader.readUnsignedShort (dis, true);
                record.extended = BinaryReader.readUnsignedByte (dis);
                record.reserved = BinaryReader.readUnsignedByte (dis);

                // The two trailing bytes are read only to advance the stream to the next record
                // boundary.
                @SuppressWarnings("unused")
                int padding = BinaryReader.readUnsignedShort (dis, true);
                listaAcessos.add(record);
            }
            return listaAcessos;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the anti-passback list: one 32-bit word per entry, plus a second word in 64-bit mode.
     * An empty array gives an empty list. The method returns null when the length is not a whole
     * number of entries or when a read fails.
     */
    public List<CardEvent> parseApsRecords(byte[] data) {
        List<CardEvent> listaAps = new ArrayList<CardEvent> ();
        DataInputStream dis = new DataInputStream (new ByteArrayInputStream (data));

        if (data == null || (data != null && data.length == 0))
            return listaAps;

        // Example: 12 bytes in 64-bit mode is not a multiple of 8, so the data is rejected before
        // anything is parsed.
        if (data.length % (use64BitCards ? 8: 4) != 0)
            return null;

        int count = 0;
        count = data.length / (use64BitCards ? 8 : 4);
        long temp_card;

        try {
            for (int k = 0; k < count; k++) {
                long valor = BinaryReader.readUnsignedInt (dis, true);

                CardEvent event = new CardEvent ();
                // Bits 0–25 of the first word hold the card number, bits 26–29 hold extra, and
                // bits 30–31 hold status. Example: 0xC4000005 gives card 5, extra 1 and status 3.
                event.cardNumber =  (valor & 67108863); // (2 ^ 26) - 1

                // parte alta do Nrº wiegand 64 bits
                if (use64BitCards) {
                    temp_card = BinaryReader.readUnsignedInt (dis, true);
                    temp_card = temp_card << 32;

                    // In 64-bit mode the second word is shifted up by 32 and OR'd in, so it lands
                    // above the 26-bit low part.
                    event.cardNumber = event.cardNumber | temp_card;
                }

                event.status = (int) ((valor >> 30) & 3);
                event.extra = (int) ((valor >> 26) & 15);

                // Entries whose card number is zero are skipped, so the list can be shorter than
                // count.
                if (event.cardNumber != 0)
                    listaAps.add (event);
            }
            return listaAps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the socket and runs the handshake in a fixed order. The device sends its station id,
     * then an ON/OFF mode line, then a capability line, then a "000" code. The client answers with
     * "LOG" plus the password and needs a "100" reply. Any mismatch closes the connection and
     * throws, with AuthException for a rejected login. On success the queue is reset to a single
     * SYNC_TIME command and the worker thread starts, so the device clock is always set first in a
     * new session.
     */
    public void connect (Dispositivo dispositivo, EventNotifier eventNotifier) throws Exception {
        device = dispositivo;

        // Conectando
        client = new Socket(device.getEndereco(), 3000);
        reader = new BufferedReader(new InputStreamReader(client.getInputStream ()));
        // Auto-flush is on, so each println reaches the device at once, before readLine starts
        // waiting for the reply.
        writer = new PrintWriter(client.getOutputStream(), true);
        // Set before the handshake so that closeConnection, which every failure path calls, is
        // what clears it again.
        connected = true;

        logger.fine("Conectando dispositivo:" + dispositivo.getIdestacao() + " - " + dispositivo.getEndereco());
        try {
            String line = this.readLine();
            // First line: it must equal the configured station id, with whitespace trimmed on both
            // sides.
            if (! line.trim ().equals (device.getIdestacao ().trim())) { // id. estacao
                closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }
            line = this.readLine();
            // Second line: "OFF" sets mode 0 and "ON" sets mode 1. Any other text aborts the
            // connection.
            if (line.equals ("OFF")) {
                dispositivo.setModo(0);
            } else if (line.equals("ON")) {
                dispositivo.setModo (1);
            } else {
                closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }
            // Third line: free capability text. "BIO" enables biometrics, which applySync needs
            // before it uploads fingerprints, and "64BITS" requests 64-bit card fields.
            deviceInfo = this.readLine();
            if (deviceInfo.contains("BIO"))
                device.setBiometria(true);
            else
                device.setBiometria (false);

            if (deviceInfo.contains ("64BITS")) {
                use64BitCards = true;
            } else {
                use64BitCards = false;
            }

            line = readLine();
            if (! line.startsWith("000")) {
                closeConnection();
                throw new Exception("Falha ao conectar. Resposta invalida.");
            }

            // Autenticando
            writer.println("LOG " + device.getSenha());
            line = readLine();

            if (! line.startsWith("100")) {
                closeConnection();
                throw new AuthException();
            }

            // 64-bit mode is kept only if the device answers "64B" with a reply starting "200".
            // Otherwise the encoders and parsers fall back to 4-byte card numbers.
            if (use64BitCards) {
                writer.println ("64B");
                line = this.readLine();
                if (! line.startsWith("200"))
                    use64BitCards = false;

            }
        } catch (Exception e) {
            // Closing here releases the socket and resets the barriers before the exception
            // reaches the caller.
            closeConnection();
            throw e;
        }
        try {
            // Clearing drops commands left over from an earlier session, so SYNC_TIME is the first
            // command the new worker runs.
            commandQueue.clear ();
            commandQueue.put (new Command(ClientState.SYNC_TIME));
        } catch (InterruptedException e) { }

        logger.info("Conectado com sucesso:" + dispositivo.getIdestacao());

        // HANDLER
        thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    while (connected) {
                        Command command = null;
                        
                        // Waits at most 3 seconds. A timeout or an interrupt leaves command null,
                        // and that leads to a heartbeat.
                        try { command = commandQueue.poll (3, TimeUnit.SECONDS); } catch (InterruptedException e) {}
                        
                        if (command != null) {
                            logger.fine ("Comando - Dispositivo "+ device.getIdestacao()+" - " + command.state.toString ()); //NOI18N

                            switch (command.state) {                             
                                // Only clears the flag. The loop then exits and the finally block
                                // closes the socket.
                                case DISCONNECT: {
                                    // disconnect will happen in finnaly
                                    connected = false;
                                    break;
                                }
                                case IDLE: sendHeartbeat(); break;
                                case AUTH: {
                                    AuthOptions authOptions = (AuthOptions)command.params;
                                    
                                    openDoor(authOptions);
                                    break;
                                }
                                case SYNC_TIME: syncTime(); break;
                                case SYNC:{
                                     SyncData data = (SyncData)command.params;
                                     applySync (data);
                                     break;
                                }
                                case SYNC_ACC: syncAccess(); break;
                                case SYNC_APS: syncAps(); break;
                                case GET_CARD_COUNT: readCardCount(); break;
                                case RESET_CARD_COUNT: resetDeviceCardCount(); break;
                            }                            
                        } else {
                            sendHeartbeat();
                        }
                    }
                } catch (Exception e) {
                    logger.log (Level.WARNING, "Falha ao comunicar com o dispositivo", e);
                } finally {                                                            
                    closeConnection();
                }
            }
        });
        
        thread.start ();
    }

    /**
     * Closes the reader, writer and socket, marks the device disconnected and resets both
     * barriers, so a task waiting in fetchCardCount or fetchSyncResult fails instead of hanging.
     * Each step tolerates fields that were never set, except device, which the log calls use.
     */
    private void closeConnection () {
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (client != null && client.isClosed() == false) {
                logger.log(Level.FINEST, "Socket Fechado: {0}", device.getIdestacao());
                client.close();
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Falha ao fechar socket", ex);
        }

        connected = false;
        logger.log(Level.INFO, "Desconectado: {0}", device.getIdestacao());

        cardCountBarrier.reset();
        apsBarrier.reset();
    }

    /**
     * Clears the queue so DISCONNECT is the next command the worker takes, then waits for the
     * worker to finish. The join is skipped when the worker itself calls this method (as
     * resetDeviceCardCount does), because a thread joining itself would wait forever. In that case
     * the loop picks up DISCONNECT on its next poll.
     */
    public void disconnect() {
        logger.log(Level.INFO, "Desconectando: {0}", device.getIdestacao());

        commandQueue.clear ();
        commandQueue.add (new Command(ClientState.DISCONNECT));

        // wait for disconnect
        try {
            if (thread != null && thread != Thread.currentThread())
                thread.join();
        } catch (InterruptedException e1) {}
    }

    /**
     * The listener is stored in a shared field that applySync reads later on the worker. A second
     * call before the first sync runs replaces it, and a successful sync clears it.
     */
    public void sync(SyncData syncData, DeviceListener listener) {
        syncListener = listener;
        enqueue (new Command(ClientState.SYNC, syncData));
    }

    /**
     * Returns only what the queue's offer reports. The door request runs later on the worker
     * thread, so true does not mean the door opened.
     */
    public boolean authorize(AuthOptions options) {
        return commandQueue.offer(new Command(ClientState.AUTH, options));
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs one task on a throwaway single-thread executor. The task enqueues GET_CARD_COUNT and
     * meets the worker at cardCountBarrier. The worker writes cardCount before it reaches the
     * barrier, so the value returned after the barrier trips is the fresh one. The await has no
     * time limit: it ends when the worker arrives or when closeConnection resets the barrier.
     * shutdown lets the task finish and then ends the executor thread.
     */
    public Future<Long> fetchCardCount() {
        ExecutorService executor = Executors.newSingleThreadExecutor ();

        Future<Long> cards = executor.submit (new Callable<Long>() {
            @Override public Long call() throws Exception {
                // wake up the process that will read the card count
                commandQueue.offer(new Command(ClientState.GET_CARD_COUNT));

                try {
                    cardCountBarrier.await();
                } catch (Exception e) {
                    throw new Exception("Timeout ao obter o card count", e);
                }
                return cardCount;
            }
        });

        executor.shutdown ();
        return cards;
    }

    public void resetCardCount() {
        commandQueue.offer(new Command(ClientState.RESET_CARD_COUNT));
    }


    /**
     * Uses apsBarrier twice in sequence. In the first round the worker's syncAps fills apsRecords
     * and waits, and after the barrier trips the task copies them. In the second round SYNC_ACC is
     * queued, syncAccess fills accessRecords and waits, and the task copies those. The worker
     * sends /resetacc.htm to the device only after the second meeting, so the access log is
     * cleared only once this task has passed the barrier.
     */
    public Future<SyncResult> fetchSyncResult () {
        ExecutorService executor = Executors.newSingleThreadExecutor ();

        Future<SyncResult> sync = executor.submit (new Callable<SyncResult>() {
            public SyncResult syncApsAndAccess () throws Exception {
                // sync aps first
                apsBarrier.reset ();
                commandQueue.put(new Command(ClientState.SYNC_APS));
                try {
                    apsBarrier.await();
                } catch (Exception e) {
                    logger.log (Level.FINEST, "Falha ao aguardar sync aps", e);
                    throw new Exception("Timeout ao aguardar o sync de APS", e);
                }

                // get aps
                SyncResult result = new SyncResult ();

                CardEvent[] apsArray = new CardEvent[apsRecords.size()];
                result.setCardEvents(apsRecords.toArray (apsArray));

                // sync access
                commandQueue.put(new Command(ClientState.SYNC_ACC));
                try {
                    apsBarrier.await();
                } catch (Exception e) {
                    logger.log (Level.FINEST, "Falha ao aguardar sync acc", e);
                    throw new Exception("Timeout ao aguardar o sync de APS", e);
                }

                AccessRecord[] accessArray = new AccessRecord[accessRecords.size()];
                result.setAccessRecords(accessRecords.toArray (accessArray));

                return result;
            }

            @Override public SyncResult call() throws Exception {
                return syncApsAndAccess ();
            }
        });

        executor.shutdown ();
        return sync;
    }

    /**
     * Checks ready() every 2 seconds and gives up after 30 failed checks, roughly 60 seconds.
     * Example: a reply arriving after 5 seconds is seen on the third check, after about 6 seconds.
     * An interrupt during sleep is ignored but still counts as a check. Once ready, readLine
     * blocks until a full line arrives, and end of stream (null) is reported as an error.
     */
    private String readLine() throws Exception {
        String line = null;
        int c = 0;

        try {
            while (! reader.ready()) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {}

                if (++c > 30) // 2sSegundos X 30 = 60 segundos.
                    throw new Exception("Falha ao conectar. Timeout aguardando socket.");
            }
        } catch (IOException ex) {
            throw new Exception("Falha ao ler uma resposta da controladora. Socket não pronto.");
        }

        try {
            line = reader.readLine ();
        } catch (IOException ex) {
            throw new Exception("Falha ao ler uma resposta da controladora. Falha no readLine.");
        }
        if (line == null) {
            throw new Exception("Falha ao ler uma resposta da controladora. Retornou Null.");
        }

        return line;
    }
    
    /**
     * Uses offer, and its result is dropped, so callers cannot tell whether the command was
     * queued.
     */
    public void enqueue (Command command) {
        commandQueue.offer (command);
    }

    /**
     * Sends the payload as a multipart/form-data POST with one part named binaryFile, whose
     * filename is the request path. The boundary is the current time in hex. Authorization is
     * Basic with user "admin" and the device password. The response body is read byte by byte and
     * decoded with the platform default charset, and callers check it for "OK".
     */
    private String uploadFile (byte[] file, String urlString) throws IOException {
        String boundary = Long.toHexString (System.currentTimeMillis ());
        String CRLF = "\r\n";
        URL url = new URL("http://" + device.getEndereco () + urlString);

        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection ();

        String userpassword = "admin:" + device.getSenha ();
        String encodedAuthorization = Base64Codec.encode (userpassword.getBytes());
        urlConn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
        urlConn.setRequestMethod("POST");
        urlConn.setDoOutput(true);
        urlConn.setDoInput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        BufferedOutputStream output = new BufferedOutputStream(urlConn.getOutputStream());
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);

        writer.append("--" + boundary).append(CRLF);
        // The writer and the raw output share one BufferedOutputStream. Flushing the part headers
        // before writing the binary bytes keeps the text ahead of the payload on the wire.
        writer.append("Content-Disposition: form-data; name=\"binaryFile\"; filename=\"" + urlString + "\"").append(CRLF).flush();        
	writer.append(CRLF).flush();

        // Write Binary Content
        output.write(file, 0, file.length);
        output.flush();
        // The CRLF after the payload and the closing "--boundary--" line end the multipart body.
        writer.append(CRLF).flush();

        writer.append("--" + boundary + "--").append(CRLF).flush();
        output.flush();

        // Opening the input stream completes the request. A failing HTTP status surfaces here as
        // an IOException, which callers turn into a sync or upload failure.
        BufferedInputStream bis = new BufferedInputStream (urlConn.getInputStream());
        List<Byte> buffer = new ArrayList<Byte>();
        int input;

        while ((input = bis.read ()) != -1) {
            buffer.add((byte)input);
        }
        bis.close();

        Byte[] temp = buffer.toArray(new Byte[buffer.size()]);

        writer.close();
        return new String (ArrayUtils.toPrimitive (temp));
    }

    /**
     * Sends an authenticated GET with the same Basic credentials as uploadFile and a 30-second
     * connect timeout, then returns the whole response body as bytes. An empty body gives an empty
     * array.
     */
    private byte[] fetchBytes(String urlString) throws MalformedURLException, IOException {
        URL url = new URL("http://" + device.getEndereco() + urlString);
        
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection ();
        urlConn.setRequestMethod("GET");

        String userpassword = "admin:" + device.getSenha ();
        String encodedAuthorization = Base64Codec.encode(userpassword.getBytes());
        urlConn.setRequestProperty("Authorization", "Basic "+ encodedAuthorization);
        urlConn.setDoInput(true);
        urlConn.setUseCaches(false);
        urlConn.setConnectTimeout(30000);
        BufferedInputStream bis = new BufferedInputStream (urlConn.getInputStream());
        List<Byte> buffer = new ArrayList<Byte>();
        int input;

        while ((input = bis.read ()) != -1) {
            buffer.add((byte)input);
        }

        bis.close();

        Byte[] temp = buffer.toArray(new Byte[buffer.size()]);

        return ArrayUtils.toPrimitive (temp);
    }

    /**
     * Decodes the body with the platform default charset.
     */
    private String fetchText (String urlString) throws MalformedURLException, IOException {
        return new String (fetchBytes (urlString));
    }

    /**
     * Builds the door request from AuthOptions. opt is D when isDirect is true and M otherwise,
     * card falls back to 0 when there is none, and dir is the direction's ordinal. Example: door
     * 1, direct, no card, ordinal 0 and getVaca 2 give
     * "/auth.htm?door=1&opt=D&card=0&dir=0&vaca=2". Any reply without "OK" and any I/O error
     * throws, which ends the worker session.
     */
    private void openDoor(AuthOptions auth) throws Exception {
        lastActivity = new Date ();
        String command = "/auth.htm?door=";
        command += auth.getDoor() + "&opt=";

        if (auth.isDirect())
            command += "D";
        else
            command += "M";

        command += "&card=";

        if (auth.getCard() != null) {
            command += auth.getCard();
        } else {
            command += "0";
        }
        command += "&dir=" + auth.getDirection().ordinal ();
        command += "&vaca=" + auth.getVaca ();

        try {
            String resposta = fetchText(command);

            if (! resposta.contains("OK")) {
                throw new Exception("Resposta invalida ao abrir porta.");
            }
        } catch (MalformedURLException e) {        
        } catch (IOException ex) {
            throw new Exception("Falha ao abrir porta.", ex);
        }
    }

    /**
     * Sends the local clock as "TIM dd:MM:yy:w:HH:mm:ss". MONTH is zero-based, so 1 is added, the
     * year is sent minus 2000, and w is Calendar's day of week, 1 for Sunday through 7 for
     * Saturday. Example: DAY_OF_MONTH 5 and MONTH 2 start the string with "05:03". Any reply not
     * starting "200" throws.
     */
    private void syncTime() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date ());
        String time =  String.format("%1$02d", calendar.get(Calendar.DAY_OF_MONTH)) + ":";
        time += String.format("%1$02d", calendar.get(Calendar.MONTH) + 1) + ":";
        time += String.format("%1$02d", calendar.get(Calendar.YEAR) - 2000) + ":";
        time += String.format("%1$1d", calendar.get(Calendar.DAY_OF_WEEK)) + ":";
        time += String.format("%1$02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":";
        time += String.format("%1$02d", calendar.get(Calendar.MINUTE)) + ":";
        time += String.format("%1$02d", calendar.get(Calendar.SECOND));
        writer.println("TIM " + time);
        writer.flush();

        if (! readLine().startsWith("200"))
            throw new Exception("Falha ao sincronizar horario. " + time);
    }

    /**
     * Uploads up to four payloads in a fixed order (cards, time tables, holidays, fingerprints),
     * skipping each one whose array is null. Progress 20, 40 and 60 is reported after each of the
     * first three, then 100 and success. Fingerprints are sent only if the device supports them
     * and reported "BIO" at connect. syncListener must already be set, as sync does. On failure
     * the listener gets onFailure; a general exception is rethrown and ends the worker session,
     * while a MalformedURLException is only logged.
     */
    private void applySync(SyncData syncData) throws IOException, Exception {
        try {
            if (syncData.getCards() != null) {
                String response = uploadFile(encodeCards (
                    syncData.getCards(),
                    syncData.getCardCount(),
                    use64BitCards), "/setcarddata.htm");

                if (! response.contains("OK")) {
                    throw new Exception("Resposta invalida ao sincronizar Carddata.");
                }
                syncListener.onProgress (device, 20);
            }
            if (syncData.getTimeTables() != null) {
                String response = uploadFile(encodeTables(syncData.getTimeTables(), syncData.getTimeTableCount()), "/settimetable.htm");
                if (! response.contains("OK")) {
                    throw new Exception("Resposta invalida ao sincronizar Timetable.");
                }
                syncListener.onProgress (device, 40);
            }

            if (syncData.getHolidays() != null) {
                String response = uploadFile(
                        encodeHolidays (syncData.getHolidays(), syncData.getHolidayCount()), "/setholiday.htm");
                if (! response.contains("OK")) {
                    throw new Exception("Resposta invalida ao sincronizar Holiday.");
                }
                syncListener.onProgress (device, 60);
            }
            if (syncData.getFingerprints() != null && Dispositivo.suportaFingerprint (device) && device.getBiometria ()) {
                String response = uploadFile(encodeFingerprints (
                    syncData.getFingerprints(),
                    syncData.getFingerprintCount(),
                    use64BitCards), "/setfpdata.htm");

                if (! response.contains("OK")) {
                    throw new Exception("Resposta invalida ao sincronizar Fpdata.");
                }
            }
            syncListener.onProgress (device, 100);

            syncListener.onSuccess(device);
            syncListener = null;
        } catch (MalformedURLException ex) {
            syncListener.onFailure(device);
            logger.log(Level.SEVERE, "URL mal-formada", ex);
        } catch (Exception ex) {
            syncListener.onFailure(device);
            logger.log(Level.SEVERE, "Falha na sincronizacao", ex);
            throw ex;
        }
    }

    /**
     * Downloads and parses the access log, with null treated as failure, then waits at apsBarrier
     * for the fetchSyncResult task to take the records. Only after that meeting does it ask the
     * device to clear its log through /resetacc.htm. A barrier failure throws before the clear, so
     * the device keeps records that no caller has received.
     */
    private void syncAccess () throws Exception {
        lastActivity = new Date ();
        try {
            accessRecords = parseAccessRecords (fetchBytes("/getacc.bin"));
        } catch (IOException ex) {
            throw new Exception("Falha ao sincronizar ACC, erro obter inputstream.", ex);
        }

        if (accessRecords == null) {
            throw new Exception("Falha ao sincronizar ACC = null.");
        }

        lastActivity = new Date ();
        // wake up the thread that gets the logs
        try { apsBarrier.await(); } catch (Exception e) {
            throw new Exception("Timeout ao sincronizar ACC.", e);
        }

        try {
            String response = fetchText("/resetacc.htm");

            if (! response.contains("OK")) {
                throw new Exception ("Resposta invalida ao resetar acessos offline.");
            }
        } catch (MalformedURLException e) {
        } catch (IOException ex) {
            throw new Exception("Falha ao resetar acessos offline.", ex);
        }
    }

    /**
     * Downloads and parses the anti-passback list, with null treated as failure, then meets the
     * fetchSyncResult task at apsBarrier. A barrier failure here is ignored, so the worker carries
     * on with the next command.
     */
    private void syncAps () throws Exception {
        lastActivity = new Date ();
        try {
            apsRecords = parseApsRecords (fetchBytes("/getapb.bin"));
        } catch (IOException ex) {
            throw new Exception("Falha ao sincronizar APS, erro obter inputstream.", ex);
        }

        if (apsRecords == null) {
            throw new Exception("Falha ao sincronizar APS = null.");
        }
        lastActivity = new Date ();

        // wake up the thread that gets the logs
        try { apsBarrier.await(); } catch (Exception e) {
        }
    }
    
    /**
     * The whole response body must be a plain decimal number for Long.valueOf. The barrier then
     * releases the fetchCardCount task, which reads the value just stored.
     */
    private void readCardCount () throws Exception {
        try {
            String response = fetchText("/getcard.htm");
            cardCount = Long.valueOf (response);
        } catch (MalformedURLException e) {
        } catch (IOException ex) {
            throw new Exception("Falha ao ler card count.", ex);
        }
        
        try {
            // wake up the process that is waiting                
            cardCountBarrier.await();        
        } catch (Exception e) {
            throw new Exception("Falha ao aguardar leitura da quantidade de cartoes", e);
        }
    }

    /**
     * An "OK" reply sets the local count to 0. Any other reply calls disconnect from the worker
     * thread, which queues DISCONNECT and skips the join, so the session ends on the next loop
     * pass.
     */
    private void resetDeviceCardCount () throws Exception {
        try {
            String response = fetchText ("/resetcard.htm");

            if (! response.contains("OK")) {
                disconnect ();
            } else {
                cardCount = 0;
            }
        } catch (MalformedURLException e) {
        } catch (IOException ioe) {
            throw new Exception("Resposta invalida ao resetar card count.");
        }
    }
    
    /**
     * Keep-alive sent after every 3 seconds without a command and for IDLE. The device must answer
     * with a line starting "400", and any other reply, or no reply within about 60 seconds, ends
     * the session.
     */
    private void sendHeartbeat() throws Exception {
        String line;
        
        writer.println("NOP");
        writer.flush();

        line = readLine();
        if (! line.startsWith("400")) {
            throw new Exception("Erro na resposta ao NOP.");
        }
    }
}
