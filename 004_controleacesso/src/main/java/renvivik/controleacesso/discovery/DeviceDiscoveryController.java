/*
 * Listens for UDP announcements from controllers and keeps the latest one per station.
 * applicationStartup opens the socket and starts a daemon thread running escutar. That thread
 * fills the concurrent map, and getDispositivosEncontrados reads it from other threads.
 * applicationShutdown closes the socket, which ends the loop. Nothing in this class removes map
 * entries, so a device stays listed with the lastTime of its last announcement.
 */
package renvivik.controleacesso.discovery;

import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.model.AccDeviceInformation;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Descoberta de controladoras na rede: cada controladora se anuncia com um datagrama UDP que traz
 * um AccDeviceInformation em JSON, na porta da configuração DESCOBERTA_PORTA (padrão 3001). Guarda
 * o último anúncio de cada idEstacao; sem endereço no anúncio, vale o endereço de origem.
 */
public class DeviceDiscoveryController {

	private static final Logger logger = Logger.getLogger(DeviceDiscoveryController.class.getName());

	private static final int PORTA_PADRAO = 3001;

	/**
	 * Created eagerly, so every caller of getInstance shares one map and one socket.
	 */
	private static DeviceDiscoveryController instance = new DeviceDiscoveryController();

	private ConcurrentHashMap<String, AccDeviceInformation> dispositivosEncontrados = new ConcurrentHashMap<String, AccDeviceInformation>();

	private DatagramSocket socket;

	public static DeviceDiscoveryController getInstance() {
		return instance;
	}

	private DeviceDiscoveryController() {
	}

	public Collection<AccDeviceInformation> getDispositivosEncontrados() {
		// Returns a live view of the map's values, not a copy, so later announcements show up in
		// it.
		return dispositivosEncontrados.values();
	}

	public void applicationStartup() {
		int porta = new ConfiguracaoDAO().getInt("DESCOBERTA_PORTA");
		// A value of 0 from the configuration falls back to port 3001.
		if (porta == 0) {
			porta = PORTA_PADRAO;
		}
		logger.info("Iniciando descoberta de dispositivos na porta UDP " + porta);
		try {
			socket = new DatagramSocket(porta);
		} catch (SocketException e) {
			logger.log(Level.SEVERE, "Falha ao abrir a porta de descoberta " + porta, e);
			// If the port can't be opened, no thread is started and the device list stays empty.
			return;
		}
		final DatagramSocket s = socket;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				escutar(s);
			}
		}, "DeviceDiscovery");
		// As a daemon thread, the listener doesn't keep the JVM alive after shutdown.
		t.setDaemon(true);
		t.start();
	}

	public void applicationShutdown() {
		logger.info("Finalizando descoberta de dispositivos");
		if (socket != null) {
			// Closing the socket makes the blocked receive() throw, and escutar then exits because
			// isClosed() is true.
			socket.close();
			socket = null;
		}
	}

	private void escutar(DatagramSocket s) {
		// One buffer is reused for every packet; each packet's text is copied into a String before
		// the next receive. A datagram over 4096 bytes is cut to fit the buffer, so its JSON will
		// not parse and is logged as invalid.
		byte[] buffer = new byte[4096];
		while (!s.isClosed()) {
			DatagramPacket pacote = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(pacote);
			} catch (Exception e) {
				// An exception caused by closing the socket is expected at shutdown and is not
				// logged.
				if (!s.isClosed()) {
					logger.log(Level.WARNING, "Falha ao receber anúncio de dispositivo", e);
				}
				continue;
			}
			try {
				String json = new String(pacote.getData(), pacote.getOffset(), pacote.getLength(), StandardCharsets.UTF_8);
				AccDeviceInformation info = JsonHelper.fromJson(json, AccDeviceInformation.class);
				// Announcements without a station id are dropped because the map has no key for
				// them.
				if (info.getStationId() == null) {
					continue;
				}
				if (info.getAddress() == null) {
					info.setAddress(pacote.getAddress().getHostAddress());
				}
				info.setLastTime(new Date());
				// A newer announcement from the same station replaces the previous entry.
				dispositivosEncontrados.put(info.getStationId(), info);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Anúncio de dispositivo inválido de " + pacote.getAddress(), e);
			}
		}
	}
}
