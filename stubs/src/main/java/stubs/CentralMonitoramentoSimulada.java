// Stand-in for the monitoring central that 002's MonitoringController reports to in Contact ID
// (monitoring/ContactID): accepts TCP, keeps each message, answers 'A' to each.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CentralMonitoramentoSimulada {

	private final int porta;
	private ServerSocket servidor;
	private final List<String> mensagens = new CopyOnWriteArrayList<>();
	private final Set<Socket> conexoes = ConcurrentHashMap.newKeySet();

	/** porta 0 takes a free port (see getPorta). */
	public CentralMonitoramentoSimulada(int porta) {
		this.porta = porta;
	}

	public void start() throws IOException {
		servidor = new ServerSocket(porta);
		daemon(() -> {
			try {
				while (true) {
					Socket s = servidor.accept();
					conexoes.add(s);
					daemon(() -> sessao(s));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public void stop() {
		try {
			servidor.close();
		} catch (IOException e) {
		}
		conexoes.forEach(s -> {
			try {
				s.close();
			} catch (IOException e) {
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// The sender waits for the answer before the next message, so what arrives is one message: an
	// event (19 characters or more, no terminator) or the heartbeat ("1001...", ending with 0x14).
	private void sessao(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			StringBuilder msg = new StringBuilder();
			byte[] buf = new byte[256];
			int n;
			while ((n = in.read(buf)) > 0) {
				msg.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
				if (msg.charAt(0) == '1' ? msg.indexOf("\024") < 0 : msg.length() < 19)
					continue;
				mensagens.add(msg.toString());
				msg.setLength(0);
				s.getOutputStream().write('A');
			}
		} catch (IOException e) {
			// link closed
		} finally {
			conexoes.remove(s);
		}
	}

	/** The messages received, as sent (the heartbeat keeps its 0x14). */
	public List<String> getMensagens() {
		return mensagens;
	}

	public int getPorta() {
		return servidor.getLocalPort();
	}

	/** Runs a central: java stubs.CentralMonitoramentoSimulada [porta, default 5502]. */
	public static void main(String[] args) throws Exception {
		CentralMonitoramentoSimulada c = new CentralMonitoramentoSimulada(args.length > 0 ? Integer.parseInt(args[0]) : 5502);
		c.start();
		System.out.println("CentralMonitoramentoSimulada na porta " + c.getPorta());
		Thread.currentThread().join();
	}
}
