/*
 * Receives access datagrams over UDP on port 3002 on one dedicated thread, and drops a datagram
 * identical to the previous one. parseDatagram splits each datagram with a small state machine
 * into a station name and a binary access record. Each parsed packet then goes to a 32-thread
 * pool, where handleAuthPacket finds the device, runs the record through LogAcessoController, and
 * asks AccessControlServer to authorize permitted accesses. startListener starts the thread, and
 * stopListener ends it through the stop flag and the socket's 2 s receive timeout.
 */
package renvivik.controleacesso.server;

import renvivik.controleacesso.api.AcaoAcesso;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.Direction;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.monitoring.Monitoring;
import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.util.BinaryReader;

import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogAcessoListener {

    private Thread listenerThread = null;
    /**
     * Written by the thread calling stopListener and read by the listener thread, hence volatile.
     */
    private volatile boolean stop = false;
    /**
     * Counts every packet handed to the worker pool; the timer measures only the record-processing
     * call.
     */
    private final Meter onlineAccessMeter = Monitoring.getMetrics().meter("LogAcesso.acessosOnline");
    private final Timer validationTimer = Monitoring.getMetrics().timer("LogAcesso.tempoValidacao");

    /**
     * The parse phases of parseDatagram, in the order they are entered.
     */
    private enum Estado {

        TRAILING, HEADER, PAYLOAD, END
    };

    private class AuthPacket {

        public String stationName;
        public AccessRecord accessRecord;

        public AuthPacket(String stationName, AccessRecord accessRecord) {
            this.stationName = stationName;
            this.accessRecord = accessRecord;

        }

    }
    private Logger logger = Logger.getLogger(LogAcessoListener.class.getName());
    private AccessControlServer accessServer = AccessControlServer.getInstance();
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();
    private LogAcessoController logAcessoController = LogAcessoController.getInstance();

    private ExecutorService workerPool = Executors.newFixedThreadPool(32);

    private LogAcessoListener() {

    }

    private static LogAcessoListener instance = new LogAcessoListener();

    public static LogAcessoListener getInstance() {
        return instance;
    }

    public void startListener() {
        logger.info("Iniciando Log Acesso Listener");
        listenerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                listenLoop();
            }
        });
        listenerThread.start();
    }

    /**
     * The receive call returns at least every 2 s because of the socket timeout, so the loop sees
     * the flag and join returns soon after; an interrupt during join is ignored.
     */
    public void stopListener() {
        if (listenerThread != null) {
            stop = true;
            listenerThread.interrupt();
            try {
                listenerThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void applicationStartup() {
        startListener();
    }

    /**
     * The listener stops before the pool shuts down, so no new work arrives while queued packets
     * still finish.
     */
    public void applicationShutdown() {
        logger.info("Finalizando LogAcessoListener");
        stopListener();
        workerPool.shutdown();
    }

    private void listenLoop() {
        DatagramSocket socket;
        try {
            // If the port cannot be bound, the thread logs and ends with no retry.
            socket = new DatagramSocket(3002);
            socket.setSoTimeout(2000);
        } catch (SocketException ex) {
            logger.log(Level.SEVERE, "Falha ao abrir socket.", ex);
            return;
        }
        DatagramPacket packet = new DatagramPacket(new byte[128], 128);
        DatagramPacket lastPacket = new DatagramPacket(new byte[128], 128);
        while (!stop) {
            try {
                // Keeps the previous datagram's buffer and gives receive a fresh zeroed one, so
                // both 128-byte arrays can be compared whole. After a timeout the saved buffer is
                // the unused zeroed one, so datagram A, then a 2 s silence, then A again is
                // processed both times.
                lastPacket.setData(packet.getData());
                packet.setData(new byte[128]);
                try {
                    socket.receive(packet);
                } catch (IOException ex) {
                    // Receive timeouts land here too, which just loops back to check the stop
                    // flag.
                    continue;

                }
                // Datagramas repetidos (iguais ao anterior) são ignorados.
                if (!Arrays.equals(packet.getData(), lastPacket.getData())) {
                    final AuthPacket authPacket = parseDatagram(packet);
                    if (authPacket != null) {
                        workerPool.submit(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    handleAuthPacket(authPacket);
                                } catch (Exception ex) {
                                    logger.log(Level.SEVERE, "Falha na autenticação do datagrama", ex);
                                }
                            }
                        });
                    } else {
                        logger.log(Level.SEVERE, "Falha no parse do datagrama");
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Falha ao receber LogAcesso", ex);
            }
        }
        socket.close();
    }

    /**
     * Reads from the payload start to the end of the 128-byte buffer, so bytes past the datagram
     * read as zero. The card number's upper 32 bits are read only when the byte 20 past offset is
     * 0x0A. The remaining fields are six single date bytes, status, extended and reserved, plus a
     * final short that is read and discarded. Too few bytes give an IOException and a null result.
     */
    private AccessRecord parseAccessLog(byte[] data, int offset) {
        try {
            DataInputStream dis = null;
            dis = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            
            AccessRecord record = new AccessRecord();
            record.cardNumber = BinaryReader.readUnsignedInt(dis, true);
            if (data[offset + 20] == 0x0A) {
                long temp = BinaryReader.readUnsignedInt(dis, true);
                record.cardNumber |= (temp << 32);
            }
            record.time.day = (char) dis.readByte();
            record.time.month = (char) dis.readByte();
            record.time.year = (char) dis.readByte();
            record.time.hour = (char) dis.readByte();
            record.time.minute = (char) dis.readByte();
            record.time.second = (char) dis.readByte();
            record.status = BinaryReader.readUnsignedShort(dis, true);
            record.extended = BinaryReader.readUnsignedByte(dis);
            record.reserved = BinaryReader.readUnsignedByte(dis);
            BinaryReader.readUnsignedShort(dis, true);
            return record;
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Falha ao montar o pacote de LogAcesso", ex);
        }
        return null;
    }

    /**
     * Runs on a worker thread. An unknown station, or a lookup that throws, ends the call after
     * only the meter was marked.
     */
    private void handleAuthPacket(AuthPacket authPacket) {
        onlineAccessMeter.mark();
        String estacao = authPacket.stationName;
        AccessRecord record = authPacket.accessRecord;
        Dispositivo dispositivo = null;
        try {
            dispositivo = dispositivoDAO.localizarPorIdEstacao(estacao);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Falha ao localizar dispositivo: " + estacao, ex);
        }
        if (dispositivo == null) {
            return;
        }

        AcaoAcesso action = null;
        com.codahale.metrics.Timer.Context timer = validationTimer.time();
        try {
            action = logAcessoController.processarRegistro(record, dispositivo);
        } finally {
            timer.stop();
        }

        // Takes the lowest of status bits 0 to 3 as the door: status 0x06 has bit 1 set first,
        // giving door 1. With none set, door stays -1, and the record is processed but no
        // authorize call is made.
        int portnum = -1;
        if ((record.status & 1) > 0) {
            portnum = 0;
        } else if ((record.status & 2) > 0) {
            portnum = 1;
        } else if ((record.status & 4) > 0) {
            portnum = 2;
        } else if ((record.status & 8) > 0) {
            portnum = 3;
        }

        AuthOptions options = new AuthOptions();
        options.setCard(Long.toString(record.cardNumber));
        // The controller's direction value is used as an index into Direction's constants.
        options.setDirection(Direction.values()[action.getDirecao()]);
        options.setDoor(portnum);
        options.setVaca(action.getCode());

        if (portnum > -1) {
            // Only PERMITIDO (direct) and PERMITIDO_ALARME (not direct) send an authorization;
            // other actions send nothing, and the authorize result is ignored.
            switch (action.getAcao()) {
                case PERMITIDO:
                    options.setDirect(true);
                    accessServer.authorize(dispositivo, options);
                    break;
                case PERMITIDO_ALARME:
                    options.setDirect(false);
                    accessServer.authorize(dispositivo, options);
                    break;
            }
        }
    }

    /**
     * Skips bytes up to the first zero; the station name then runs up to the next byte 10. The
     * payload ends at a later byte 10 at least 16 bytes past its start, and that start is handed
     * to parseAccessLog. The following zero stops the scan. A name or record that is missing makes
     * it return null, which the caller logs as a parse failure.
     */
    private AuthPacket parseDatagram(DatagramPacket packet) {
        logger.fine("Parsing LogAcesso packet.");
        byte[] buffer = packet.getData();
        int bufferSize = packet.getLength();
        int inicioHeader = 0, inicioPayload = 0;
        String estacao = null;
        AccessRecord record = null;
        boolean continua = true;
        Estado estado = Estado.TRAILING;

        for (int i = 0; i < bufferSize && continua; i++) {
            switch (estado) {
                case TRAILING:
                    if (buffer[i] == 0) {
                        estado = Estado.HEADER;
                        inicioHeader = i + 1;
                    }
                    break;
                case HEADER:
                    if (buffer[i] == 10) {
                        // Decoded with the platform default charset and trimmed before the packet
                        // is built.
                        estacao = new String(buffer, inicioHeader, i - inicioHeader);
                        inicioPayload = i + 1;
                        estado = Estado.PAYLOAD;
                    }
                    break;
                case PAYLOAD:
                    // A byte 10 among the first 16 payload bytes is treated as record data rather
                    // than as the terminator.
                    if (buffer[i] == 10 && (i - inicioPayload) > 15) {
                        record = parseAccessLog(buffer, inicioPayload);
                        estado = Estado.END;
                    }
                    break;
                case END:
                    if (buffer[i] == 0) {
                        continua = false;
                    }
                    break;
            }
        }
        if (estacao != null && record != null) {
            return new AuthPacket(estacao.trim(), record);
        }
        return null;
    }
}
