/*
 * Keeps a singleton connection manager for access-control devices: a jetlang fiber polls the
 * device list 30 s after start() and then every 15 s, and syncDevices reconciles that list with
 * connectedDevices. Inactive or dropped devices are removed, new ones pass the licence limits, and
 * connectDevice then connects them on the shared executor. Only a successful connection puts a
 * device into connectedDevices, and every command method (sync, door, message, authorize, restart,
 * time) first looks the device up there. Sync progress lives per device in syncProgress and is
 * updated by the device's listener callbacks. start() must run before stop(), because stop()
 * disposes the poll task that start() creates.
 */
package renvivik.controleacesso.server;

import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AccessDeviceFactory;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.DeviceListener;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.api.ManagedDevice;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.device.DoorControlDevice;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.exception.AuthException;
import renvivik.controleacesso.sync.DataSynchronizer;
import renvivik.controleacesso.sync.SyncData;
import renvivik.controleacesso.sync.SyncProgress;
import renvivik.controleacesso.sync.SyncResult;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.monitoring.MonitoringEvent;
import renvivik.controleacesso.registro.AccessRecord;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;
import org.jetlang.fibers.PoolFiberFactory;

public class AccessControlServer {

    private DataSynchronizer synchronizer = new DataSynchronizer();

    /**
     * The same cached pool backs the fiber factory, the sync tasks and the connection tasks, so
     * stop() ends all three when it shuts it down.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private PoolFiberFactory fiberFactory = new PoolFiberFactory(executor);
    private Fiber fiber = fiberFactory.create();
    private Disposable pollTask;
    /**
     * Filled only in connectDevice after a successful connect, and emptied by syncDevices and by
     * connection failures; the getter hands out this live map, not a copy.
     */
    private ConcurrentHashMap<Dispositivo, AccessDevice> connectedDevices = new ConcurrentHashMap<Dispositivo, AccessDevice>();
    /**
     * One entry per device, replaced at the start of each synchronize run and left in place after
     * it finishes, so callers can read the final result.
     */
    private ConcurrentHashMap<Dispositivo, SyncProgress> syncProgress = new ConcurrentHashMap<Dispositivo, SyncProgress>();
    private Logger logger = Logger.getLogger(AccessControlServer.class.getName());
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();
    private LogAcessoController logAcessoController = LogAcessoController.getInstance();
    private EventNotifier eventNotifier = EventBusFactory.getEventBus();

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static AccessControlServer instance = new AccessControlServer();

    public static AccessControlServer getInstance() {
        return instance;
    }

    private AccessControlServer() {
    }

    public ConcurrentHashMap<Dispositivo, AccessDevice> getConnectedDevices() {
        return connectedDevices;
    }

    /**
     * Returns null for a device that has never had a sync run started.
     */
    public SyncProgress getSyncProgress(Dispositivo dispositivo) {
        return syncProgress.get(dispositivo);
    }

    @PostConstruct
    public void applicationStartup() {
        start();
    }

    @PreDestroy
    public void applicationShutdown() {
        logger.info("Finalizando AccessControlServer");
        stop();
    }

    /**
     * Returns at once and does the work on the executor; a device that is absent from
     * connectedDevices is silently ignored and gets no progress entry.
     */
    public void synchronize(final Dispositivo dispositivo) {
        final AccessDevice device = connectedDevices.get(dispositivo);
        if (device != null) {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    // The fresh progress entry is put before any event or build step, so the
                    // failure branch and the listener callbacks below can always find it.
                    syncProgress.put(dispositivo, new SyncProgress());
                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.SINCRONIZACAO_INICIO));
                    SyncData syncData = null;
                    try {
                        syncData = synchronizer.buildSyncData(dispositivo);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "A sincronização falhou", ex);
                        // A failed buildSyncData ends the run before device.sync is called, so the
                        // progress is closed here instead of in onFailure.
                        syncProgress.get(dispositivo).setFinished(true);
                        syncProgress.get(dispositivo).setSuccess(false);
                        eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.SINCRONIZACAO_ERRO));
                        return;
                    }
                    device.sync(syncData, new DeviceListener() {

                        @Override
                        public void onProgress(Dispositivo dispositivo, int progress) {
                            // The callbacks look up progress by the Dispositivo the device passes
                            // back, not by the captured one.
                            syncProgress.get(dispositivo).setProgress(progress);
                        }

                        @Override
                        public void onSuccess(Dispositivo dispositivo) {
                            syncProgress.get(dispositivo).setFinished(true);
                            syncProgress.get(dispositivo).setSuccess(true);
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.SINCRONIZACAO_FIM));
                        }

                        @Override
                        public void onFailure(Dispositivo dispositivo) {
                            syncProgress.get(dispositivo).setFinished(true);
                            syncProgress.get(dispositivo).setSuccess(false);
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.SINCRONIZACAO_ERRO));
                        }
                    });

                }
            });
        }
    }

    /**
     * Acts only on connected devices of models 6, 11 and 12, which are cast to DoorControlDevice;
     * the device call's result is returned, and false is returned otherwise.
     */
    public boolean openDoor(Dispositivo dispositivo, Integer door) {
        AccessDevice device = connectedDevices.get(dispositivo);
        if (device != null && device.isConnected() && (dispositivo.getModelo() == 6 || dispositivo.getModelo() == 11 || dispositivo.getModelo() == 12)) {
            return ((DoorControlDevice) device).closeGate(door);
        }
        return false;
    }

    /**
     * Checks only map presence and model 11, not the connection state, before casting and
     * printing.
     */
    public boolean showMessage(Dispositivo dispositivo, String texto, String codigo) {
        AccessDevice device = connectedDevices.get(dispositivo);
        if (device != null && dispositivo.getModelo() == 11) {
            return ((DoorControlDevice) device).printCard(texto, codigo);
        }
        return false;
    }

    public boolean authorize(Dispositivo dispositivo, AuthOptions authOptions) {
        AccessDevice device = connectedDevices.get(dispositivo);        
        if (device != null && device.isConnected()) {
            return device.authorize(authOptions);
        }
        return false;
    }

    /**
     * Returns true as soon as reset() has been called; the device's own outcome is not reported.
     */
    public boolean restartDevice(Dispositivo dispositivo) {
        AccessDevice device = connectedDevices.get(dispositivo);
        if (device != null && device.isConnected() && (device instanceof ManagedDevice)) {
            ((ManagedDevice) device).reset();
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than a Future when the device is missing, disconnected or not a
     * ManagedDevice, so callers must null-check before get().
     */
    public Future<Long> getDeviceTime(Dispositivo dispositivo) {
        AccessDevice device = connectedDevices.get(dispositivo);
        if (device != null && device.isConnected() && (device instanceof ManagedDevice)) {
            return ((ManagedDevice) device).getTimestamp();
        }
        return null;
    }

    protected void start() {
        logger.info("Iniciando Access Control Server");
        this.fiber.start();
        // The first poll runs after 30 s and then every 15 s; exceptions are caught and printed
        // inside the task so they do not propagate out of it.
        pollTask = fiber.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                try {
                    logger.finest("Listando dispositivos.");
                    List<Dispositivo> dispositivos = dispositivoDAO.listarDispositivos();
                    logger.finest("Dispositivos encontrados: " + dispositivos.size());
                    syncDevices(dispositivos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 30, 15, TimeUnit.SECONDS);

    }

    /**
     * Disconnects every mapped device first, then stops polling, disposes the fiber and factory,
     * and waits up to 30 s for running tasks; pollTask is only set by start().
     */
    public void stop() {
        for (Dispositivo dispositivo : connectedDevices.keySet()) {
            connectedDevices.get(dispositivo).disconnect();
        }

        logger.info("Finalizando Access Control Server");
        pollTask.dispose();
        this.fiber.dispose();
        this.fiberFactory.dispose();
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tests map membership only; a device that dropped its link stays counted until the next poll
     * removes it.
     */
    public boolean isDeviceConnected(Dispositivo dispositivo) {
        return connectedDevices.containsKey(dispositivo);
    }

    private LicencaDAO licencaDAO = LicencaDAO.getInstance();

    /**
     * Runs once per poll. A missing or invalid licence blocks every connection and posts one
     * LICENCA event with a null device. Otherwise each device is handled in one of four ways:
     * inactive devices are disconnected and dropped, unknown devices are checked against the
     * licence and connected, known but disconnected ones are dropped, and connected ones are left
     * alone.
     */
    private void syncDevices(List<Dispositivo> dispositivos) {
        LicencaDTO licenca = licencaDAO.loadLicense();
        if (licenca != null && licenca.isValido()) {
            int numDevices = licenca.getNumeroDispositivos(), numPontos = licenca.getNumeroPontos(), numPontosEstacionamento = licenca.getNumeroPontosEstacionamento();
            LicencaDTO.TipoValidacaoLicenca tipo = licenca.getTipoValidacao();
            for (final Dispositivo dispositivo : dispositivos) {
                AccessDevice device = connectedDevices.get(dispositivo);
                if (!dispositivo.isAtivo()) {
                    // Caso o dispositivo não esteja mais ativo, deve ser desconectado do servidor.
                    if (device != null) {
                        if (device.isConnected()) {
                            device.disconnect();
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.DESCONECTADO));
                            eventNotifier.post(MonitoringEvent.dispositivoOffline(dispositivo.getId()));
                        }
                        // Removal happens even when the device was already disconnected, so an
                        // inactive device never stays in the map.
                        connectedDevices.remove(dispositivo);
                    }
                    continue;
                }
                // A dropped device was removed on an earlier poll, so it arrives here again as
                // null and gets a fresh instance from the factory.
                if (device == null) {
                    device = AccessDeviceFactory.create(dispositivo);
                    logger.fine("Obtida implementação para " + dispositivo.getIdestacao() + " : " + device.getClass().getName());

                    if (tipo == LicencaDTO.TipoValidacaoLicenca.QUANTIDADE_DISPOSITIVOS) {
                        // Validando quantidade de dispositivos.
                        if (connectedDevices.size() >= numDevices) {
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.LICENCA, "A licença atual não permite conectar em mais de " + numDevices + " dispositivos."));
                            continue;
                        }
                    } else {
                        // Validando quantidade de pontos.
                        int pontosConectados = 0, pontosEstacionamentoConectados = 0;
                        // Tallies active points of the mapped devices: models 6 and 12 count as
                        // parking points, models 7 and 9 count toward neither limit, and all
                        // others count as regular points.
                        for (Dispositivo dispConectado : connectedDevices.keySet()) {
                            if (dispConectado.getModelo() == 6 || dispConectado.getModelo() == 12) {
                                pontosEstacionamentoConectados += Dispositivo.quantidadePontosAtivos(dispConectado);
                            } else {
                                if (dispConectado.getModelo() == 7 || dispConectado.getModelo() == 9) {
                                    continue;
                                }
                                pontosConectados += Dispositivo.quantidadePontosAtivos(dispConectado);
                            }
                        }

                        if (dispositivo.getModelo() == 6 || dispositivo.getModelo() == 12) {
                            pontosEstacionamentoConectados += Dispositivo.quantidadePontosAtivos(dispositivo);
                            // The candidate is refused only when the new total exceeds the limit:
                            // with numPontosEstacionamento 10 and 8 in use, a device with 2 points
                            // gives 10 and connects, but one with 3 gives 11 and is skipped. A
                            // zero limit gets the wording without a number.
                            if (pontosEstacionamentoConectados > numPontosEstacionamento) {
                                if(numPontosEstacionamento > 0) {
                                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.LICENCA, "A licença atual não permite conectar em mais de " + numPontosEstacionamento + " pontos de estacionamento."));
                                } else {
                                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.LICENCA, "A licença atual não permite conectar em pontos de estacionamento."));
                                }
                                continue;
                            }
                        } else {
                            // Models 7 and 9 bypass the point limit entirely.
                            if(dispositivo.getModelo()!=7 && dispositivo.getModelo()!=9) {
                                pontosConectados += Dispositivo.quantidadePontosAtivos(dispositivo);
                                if (pontosConectados > numPontos) {
                                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.LICENCA, "A licença atual não permite conectar em mais de " + numPontos + " pontos."));
                                    continue;
                                }
                            }
                        }
                    }

                    // Only queues the connection; the device is not in connectedDevices until the
                    // task succeeds.
                    connectDevice(dispositivo, device);
                } else if (!device.isConnected()) {
                    // The device is dropped without disconnect() since it already reports not
                    // connected; the next poll recreates it.
                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.DESCONECTADO));
                    eventNotifier.post(MonitoringEvent.dispositivoOffline(dispositivo.getId()));
                    connectedDevices.remove(dispositivo);
                }
            }
        } else {
            logger.fine("O software não está registrado");
            eventNotifier.post(new LogEventoDispositivo(null, TipoEventoDispositivo.LICENCA, "Não é possível conectar em nenhum dispositivo pois o software não está licenciado."));
        }
    }

    /**
     * Connects on the executor while holding the lock of the Dispositivo instance, and re-checks
     * both the device state and the map inside the lock. This keeps a second task for the same
     * instance from connecting it again. After a successful connect it records the device, copies
     * modo into the stored record, and replays the access records the device reports.
     */
    private void connectDevice(final Dispositivo dispositivo, final AccessDevice device) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                synchronized (dispositivo) {
                    if (!device.isConnected() && !getConnectedDevices().containsKey(dispositivo)) {
                        try {

                            device.connect(dispositivo, eventNotifier);
                            if (device.isConnected()) {
                                // A progress entry still marked unfinished from before this
                                // connection is closed as failed, so getSyncProgress stops
                                // reporting it as running.
                                if (syncProgress.get(dispositivo) != null && !syncProgress.get(dispositivo).isFinished()) {
                                    syncProgress.get(dispositivo).setFinished(true);
                                    syncProgress.get(dispositivo).setSuccess(false);
                                    eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.SINCRONIZACAO_ERRO));
                                }
                                connectedDevices.put(dispositivo, device);                                
                                // Reloads the stored record by station id and copies only modo
                                // from the in-memory object before updating it.
                                Dispositivo temp = dispositivoDAO.localizarPorIdEstacao(dispositivo.getIdestacao());
                                if(temp != null) {
                                    temp.setModo(dispositivo.getModo());
                                    dispositivoDAO.update(temp);
                                }
                                eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.CONECTADO));

                                Future<SyncResult> future = device.fetchSyncResult();
                                // Blocks this executor thread until the device answers; each
                                // returned record is processed as if it had just been read, with a
                                // null result skipped.
                                SyncResult syncBackData = future.get();
                                if (syncBackData != null) {
                                    for (AccessRecord record : syncBackData.getAccessRecords()) {
                                        logAcessoController.processarRegistro(record, dispositivo);
                                    }
                                }
                            } else {
                                logger.fine("Controladora " + dispositivo.getIdestacao() + " desconectada.");
                                eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.CONEXAO_FALHOU));
                            }
                        } catch (AuthException ex) {
                            logger.log(Level.WARNING, "Falha na autenticação: " + dispositivo.getIdestacao(), ex);
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.LOGIN_FALHOU));
                            connectedDevices.remove(dispositivo);
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, "Falha na conexão: " + dispositivo.getIdestacao(), ex);
                            if (device.isConnected()) {
                                device.disconnect();
                            }
                            eventNotifier.post(new LogEventoDispositivo(dispositivo, TipoEventoDispositivo.CONEXAO_FALHOU));
                            connectedDevices.remove(dispositivo);
                        }
                    }
                }
            }
        };
        // Once stop() has shut the executor down, the connection task is dropped instead of being
        // submitted.
        if (!executor.isShutdown()) {
            executor.submit(runnable);
        }
    }
}
