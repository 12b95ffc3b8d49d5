/*
 * Drives a networked gate and ticket-printer device over HTTP, each request carrying Basic
 * authorization as user admin with the device password. connect stores the device, checks it with
 * /open.htm and starts a thread that repeats the check every 3 seconds. That thread stops on a
 * reply other than OK, on an error or when the device is deactivated, and then calls disconnect.
 * Gate commands, card printing and template uploads use helpers that read the address and password
 * from the stored device, so connect must run first. sync stores the listener that disconnect
 * later reports failures to.
 */
package renvivik.controleacesso.device.impl;

import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.DeviceListener;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.api.ManagedDevice;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesEstacionamentoDAO;
import renvivik.controleacesso.device.DoorControlDevice;
import renvivik.controleacesso.exception.AuthException;
import renvivik.controleacesso.sync.SyncData;
import renvivik.controleacesso.sync.SyncResult;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.helpers.Base64Codec;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.registro.CardEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

public class DeviceConnector implements ManagedDevice, DoorControlDevice {
	
	private Thread thread = null;
	/**
	 * Set by connect. Every request helper builds its URL and credentials from it, so calls made
	 * before connect throw NullPointerException.
	 */
	private Dispositivo device;
	/**
	 * Volatile because the polling thread clears it while other threads read it through
	 * isConnected.
	 */
	private volatile boolean connected;
	/**
	 * sync replaces it on each call, including with null.
	 */
	private DeviceListener listener;
	private Logger logger = Logger.getLogger(getClass().getName());
	private ConfiguracoesEstacionamentoDAO parkingDao = new ConfiguracoesEstacionamentoDAO();
	private ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO();
	
	public void connect(Dispositivo dispositivo, EventNotifier eventNotifier) throws Exception {
		dispositivo.setModo(1);
		device = dispositivo;
		// A first reply other than exactly OK leaves connected false. The thread still starts, but
		// its loop exits at once and its finally block calls disconnect. An IOException here
		// propagates, and no thread starts.
		if (fetch("/open.htm").equals("OK")) {
			connected = true;
			for (PontoAcesso p : device.getPontos()) {
				// Sends a setup request for each access point whose porta is 0; sync repeats this
				// step.
				if (p.getPorta() == 0)
					fetch("/setup.htm?id=" + p.getId());
			}
		}
		// Polls the device every 3 seconds while it stays connected and active
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (connected && device != null && device.isAtivo()) {
						// A reply other than OK clears the flag, and continue re-tests the loop
						// condition, which ends the loop without sleeping.
						if (!fetch("/open.htm").equals("OK")) {
							connected = false;
							continue;
						}
						Thread.sleep(3000);
					}
				} catch (AuthException e) {
					// AuthException comes from a 4xx reply. It must be unchecked, since run
					// declares nothing, so after the finally block it ends the thread as an
					// uncaught exception.
					throw e;
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				} finally {
					// Runs on every exit path, so the listener gets onFailure whenever polling
					// stops, including after a normal deactivation.
					disconnect();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Notifies before clearing the flag. The listener stays null until sync supplies one.
	 */
	public void disconnect() {
		if (listener != null)
			listener.onFailure(device);
		connected = false;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public boolean closeGate(Integer gate) {
		try {
			// Gate 0 maps to gate=1 and any other value to gate=2. A null gate throws
			// NullPointerException on unboxing, and an AuthException from fetch is not caught
			// here.
			if (gate == 0) {
				if (fetch("/close.htm?gate=1").equals("OK"))
					return true;
				else
					return false;
			} else {
				if (fetch("/close.htm?gate=2").equals("OK"))
					return true;
				else
					return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean printCard(String text, String code) {
	
		try {
			// The current time in milliseconds, written in hex, is the multipart boundary; 4096 ms
			// would give 1000.
			String boundary = Long.toHexString(System.currentTimeMillis());
			String CRLF = "\r\n";
			URL url = new URL("http://" + device.getEndereco() + "/print.htm");
			
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// The user name is fixed as admin. The pair with the device password is Base64-encoded
			// for Basic authorization.
			String userpassword = "admin:" + device.getSenha();
			String encodedAuthorization = Base64Codec.encode(userpassword.getBytes());
			urlConn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			BufferedOutputStream output = new BufferedOutputStream(urlConn.getOutputStream());
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);
			
			// Text is flushed before raw bytes go to output. Otherwise the OutputStreamWriter
			// would buffer it and emit it after bytes written directly to the shared stream.
			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"txt\"").append(CRLF).flush();
			writer.append(CRLF).flush();
			
			// Text and code are encoded with the platform default charset.
			byte[] textBytes = text.getBytes();
			output.write(textBytes, 0, textBytes.length);
			output.flush();
			writer.append(CRLF).flush();
			
			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"codigocartao\"").append(CRLF).flush();
			writer.append(CRLF).flush();
			
			byte[] codeBytes = code.getBytes();
			output.write(codeBytes, 0, codeBytes.length);
			output.flush();
			writer.append(CRLF).flush();
			writer.append("--" + boundary + "--").append(CRLF).flush();
			
			output.flush();
			
			List<Byte> b1 = new ArrayList<Byte>();
			try {
				BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());
				int input;
				while ((input = bis.read()) != -1) {
					b1.add((byte) input);
				}
				bis.close();
			} catch (IOException e) {
				// A read failure drops the connection and rethrows. The outer catch turns that
				// into false, and the finally block still closes writer and the request stream
				// under it.
				urlConn.disconnect();
				throw e;
			} finally {
				writer.close();
			}
			Byte[] temp = b1.toArray(new Byte[b1.size()]);
			
			// Success needs a reply whose first two bytes are each 0x30. An empty or one-byte
			// reply returns false.
			if (temp.length < 2 || temp[0] != 0x30 || temp[1] != 0x30) {
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean authorize(AuthOptions options) {
		try {
			// Same mapping as closeGate: door 0 opens gate=1 and any other door opens gate=2. Only
			// IOException becomes false.
			if (options.getDoor() == 0) {
				if (fetch("/open.htm?gate=1").equals("OK"))
					return true;
				else
					return false;
			} else {
				if (fetch("/open.htm?gate=2").equals("OK"))
					return true;
				else
					return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public Future<Long> getTimestamp() {
		return null;
	}
	
	public void reset() {
	}
	
	public Future<Long> fetchCardCount() {
		return null;
	}
	
	public void resetCardCount() {
	}
	
	/**
	 * Does nothing without a listener. Model 11 takes ticket text from TEXTO_TICKET_TOTEM, other
	 * models from parking settings id 1. Any failure, including a reply lacking "sucesso", reports
	 * onFailure instead of onSuccess.
	 */
	public void sync(SyncData syncData, DeviceListener listener) {
		// Stored before the null check, so a null argument also clears the listener that
		// disconnect would notify.
		this.listener = listener;
		if (this.listener != null) {
			try {
				if (device.getModelo() == 11) {
					String textoTicket = configuracaoDAO.localizarValor("TEXTO_TICKET_TOTEM");
					if (textoTicket != null) {
						// buildTicketBytes deletes raw newlines and turns <br> into line breaks,
						// so this keeps the configured lines. For example, "A\nB" becomes
						// "A<br>B<br>" and prints A and B on separate lines.
						textoTicket = textoTicket.replaceAll("\n", "<br>");
						textoTicket += "<br>";
						String response = uploadFile(buildTicketBytes(textoTicket), "/upload.htm");
						if (!response.contains("sucesso"))
							throw new Exception("Falha ao enviar configuração do ticket.");
					}
				} else {
					ConfiguracoesEstacionamento config = parkingDao.localizarPorId(1L);
					if (config != null && config.getTextoTicket() != null) {
						// This text is passed unchanged, so its raw newlines are dropped and only
						// its own <br> tags break lines.
						String response = uploadFile(buildTicketBytes(config.getTextoTicket()), "/upload.htm");
						if (!response.contains("sucesso"))
							throw new Exception("Falha ao enviar template.");
					}
				}
				
				// A failed setup request throws IOException, which the catch below reports as
				// onFailure.
				for (PontoAcesso p : device.getPontos()) {
					if (p.getPorta() == 0)
						fetch("/setup.htm?id=" + p.getId());
				}
				
				this.listener.onSuccess(device);
			} catch (Exception e1) {
				e1.printStackTrace();
				this.listener.onFailure(device);
			}
		}
	}
	
	public Future<SyncResult> fetchSyncResult() {
		// Each call creates a new single-thread executor. shutdown right after submit still lets
		// the queued task run, then lets the thread end.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<SyncResult> sync = executor.submit(new Callable<SyncResult>() {
			
			public SyncResult buildSyncResult() throws Exception {
				SyncResult result = new SyncResult();
				List<CardEvent> listaAps = new ArrayList<>();
				CardEvent[] cardEvents = new CardEvent[listaAps.size()];
				result.setCardEvents(listaAps.toArray(cardEvents));
				List<AccessRecord> listaAcc = new ArrayList<>();
				AccessRecord[] records = new AccessRecord[listaAcc.size()];
				result.setAccessRecords(listaAcc.toArray(records));
				return result;
			}
			
			@Override
			public SyncResult call() throws Exception {
				return buildSyncResult();
			}
		});
		executor.shutdown();
		return sync;
	}
	
	// Converts the HTML ticket template into printer control sequences, prefixed by a fixed header
	private byte[] buildTicketBytes(String html) {
		// The header is 5 * 1024 = 5120 bytes: two fixed bytes, then 5118 copies of 0x11. A ticket
		// is therefore 5120 bytes plus its encoded text, for example 5122 for "AB".
		byte[] header = new byte[5 * 1024];
		header[0] = 0x1b;
		header[1] = 0x40;
		for (int i = 2; i < header.length; i++) {
			header[i] = 0x11;
		}
		
		if (html != null) {
			// Raw newlines are removed first, so later line breaks come only from <br> and, in
			// style-div templates, from each </div>.
			html = html.replaceAll("\n", "");
			// Templates using style-attribute divs get a line break after each closing div.
			// Align-attribute templates do not.
			if (html.contains("<div style=")) {
				html = html.replaceAll("<div style=\"text-align: left;\">", "\u001ba0");
				html = html.replaceAll("<div style=\"text-align: center;\">", "\u001ba1");
				html = html.replaceAll("<div style=\"text-align: right;\">", "\u001ba2");
				html = html.replaceAll("</div>", "\u001ba1\n");
			} else {
				html = html.replaceAll("<div align=\"left\">", "\u001ba0");
				html = html.replaceAll("<div align=\"center\">", "\u001ba1");
				html = html.replaceAll("<div align=\"right\">", "\u001ba2");
				html = html.replaceAll("</div>", "\u001ba1");
			}
			
			// Sizes 1 to 4 and </font> share one sequence and sizes 5 to 7 share another, so seven
			// sizes collapse into two outputs.
			html = html.replaceAll("<font size=\"1\">", "\u001d!\0");
			html = html.replaceAll("<font size=\"2\">", "\u001d!\0");
			html = html.replaceAll("<font size=\"3\">", "\u001d!\0");
			html = html.replaceAll("<font size=\"4\">", "\u001d!\0");
			html = html.replaceAll("<font size=\"5\">", "\u001d!\u0011");
			html = html.replaceAll("<font size=\"6\">", "\u001d!\u0011");
			html = html.replaceAll("<font size=\"7\">", "\u001d!\u0011");
			html = html.replaceAll("</font>", "\u001d!\0");
			html = html.replaceAll("<br>", "\n");
			// Entities are decoded after the div, font and br replacements but before b, i and u.
			// So &lt;br&gt; stays literal text, while &lt;b&gt; still becomes the same sequence as
			// <b>.
			html = html.replaceAll("&nbsp;", " ");
			html = html.replaceAll("&amp;", "&");
			html = html.replaceAll("&lt;", "<");
			html = html.replaceAll("&gt;", ">");
			html = html.replaceAll("<b>", "\u001bE1");
			html = html.replaceAll("</b>", "\u001bE0");
			html = html.replaceAll("<i>", "\u001bG1");
			html = html.replaceAll("</i>", "\u001bG0");
			html = html.replaceAll("<u>", "\u001b-2");
			html = html.replaceAll("</u>", "\u001b-0");
			
			// The text is encoded with the platform default charset, and the length comes from the
			// same encoding that is copied.
			byte[] ticket = new byte[header.length + html.getBytes().length];
			System.arraycopy(header, 0, ticket, 0, header.length);
			System.arraycopy(html.getBytes(), 0, ticket, header.length, html.getBytes().length);
			return ticket;
		} else {
			return header;
		}
	}
	
	/**
	 * Posts file as the single multipart field tckfile, using urlString also as the file name.
	 * Returns the whole reply decoded with the default charset, and sync judges it only by whether
	 * it contains sucesso.
	 */
	private String uploadFile(byte[] file, String urlString) throws IOException {
		String boundary = Long.toHexString(System.currentTimeMillis());
		String CRLF = "\r\n";
		URL url = new URL("http://" + device.getEndereco() + urlString);
		
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		String userpassword = "admin:" + device.getSenha();
		String encodedAuthorization = Base64Codec.encode(userpassword.getBytes());
		urlConn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
		urlConn.setRequestMethod("POST");
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		
		BufferedOutputStream output = new BufferedOutputStream(urlConn.getOutputStream());
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);
		
		writer.append("--" + boundary).append(CRLF);
		writer.append("Content-Disposition: form-data; name=\"tckfile\"; filename=\"" + urlString + "\"").append(CRLF).flush();
		writer.append(CRLF).flush();
		
		output.write(file, 0, file.length);
		output.flush();
		writer.append(CRLF).flush();
		writer.append("--" + boundary + "--").append(CRLF).flush();
		
		output.flush();
		
		List<Byte> b1 = new ArrayList<Byte>();
		try {
			BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());
			int input;
			while ((input = bis.read()) != -1) {
				b1.add((byte) input);
			}
			bis.close();
		} catch (IOException e) {
			// On a read failure the connection is dropped and the IOException is rethrown to sync,
			// which reports onFailure.
			urlConn.disconnect();
			throw e;
		} finally {
			writer.close();
		}
		Byte[] temp = b1.toArray(new Byte[b1.size()]);
		
		return new String(ArrayUtils.toPrimitive(temp));
	}
	
	private byte[] downloadBytes(String urlString) throws MalformedURLException, IOException {
		URL url = new URL("http://" + device.getEndereco() + urlString);
		
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("GET");
		String userpassword = "admin:" + device.getSenha();
		String encodedAuthorization = Base64Codec.encode(userpassword.getBytes());
		urlConn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		// Waits 30 s to connect and 30 s for each read.
		urlConn.setConnectTimeout(30000);
		urlConn.setReadTimeout(30000);
		// getResponseCode sends the request. Any 4xx status becomes AuthException, and any other
		// status besides 200 becomes IOException.
		int responseCode = urlConn.getResponseCode();
		
		if (responseCode >= 400 && responseCode < 500)
			throw new AuthException();
		if (responseCode != HttpURLConnection.HTTP_OK)
			throw new IOException("Falha na conexão: " + urlString);
		
		BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());
		List<Byte> b1 = new ArrayList<Byte>();
		int input;
		// Reads one byte at a time into boxed Bytes, then unboxes them into the returned array. An
		// empty body gives a zero-length array.
		while ((input = bis.read()) != -1) {
			b1.add((byte) input);
		}
		bis.close();
		Byte[] temp = b1.toArray(new Byte[b1.size()]);
		return ArrayUtils.toPrimitive(temp);
	}
	
	private String fetch(String urlString) throws MalformedURLException, IOException {
		// Decodes with the platform default charset. Callers compare the result with OK exactly,
		// so a reply with a trailing newline or space counts as failure.
		return new String(downloadBytes(urlString));
	}
	
}
