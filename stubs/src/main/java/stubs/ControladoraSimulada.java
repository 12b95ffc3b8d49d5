// Stand-in for an access-control controller (the hardware that 002's AccessControlProtocolV1,
// AccessControlProtocolV2 and DeviceConnector talk to): TCP 3000 and HTTP 80 on its own address,
// plus the UDP card-read datagram that LogAcessoListener parses.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControladoraSimulada {

	/** A card record as received (SYN / setcarddata.htm); fields by byte position, V1 names. */
	public record Cartao(long numero, int tipo, int[] horarios, int dia, int mes, int ano, int opcoes, int modo, int nivel, long secundario) {}
	/** A time table as received: bytes 0-5 (V1 calls byte 0 the id and byte 5 the week days; V2 days and kind). */
	public record Tabela(int id, int horaInicio, int minutoInicio, int horaFim, int minutoFim, int dias) {}
	public record Feriado(int dia, int mes, int ano) {}
	/** A fingerprint as received: card and the 942 bytes of template plus CRC. */
	public record Digital(long cartao, byte[] dados) {}
	public record Impressao(String texto, String codigoCartao) {}
	/** An access record held for ACC / getacc.bin, or pushed as a card read. */
	public record Registro(long cartao, LocalDateTime horario, int status, int estendido, int reservado) {}
	public record Aps(long cartao, int leitor, int status) {}

	private final String endereco, estacao, senha;
	private final boolean online, bits64, biometria;
	private volatile boolean em64;
	private volatile long contagemCartoes;
	private volatile List<Cartao> cartoes = List.of();
	private volatile List<Tabela> tabelas = List.of();
	private volatile List<Feriado> feriados = List.of();
	private volatile List<Digital> digitais = List.of();
	private volatile List<Registro> entregues = List.of();
	private volatile byte[] ticket;
	private final List<Registro> registros = new CopyOnWriteArrayList<>();
	private final List<Aps> aps = new CopyOnWriteArrayList<>();
	private final List<String> comandos = new CopyOnWriteArrayList<>(), portas = new CopyOnWriteArrayList<>();
	private final List<Impressao> impressoes = new CopyOnWriteArrayList<>();
	private final Set<Socket> conexoes = ConcurrentHashMap.newKeySet();
	private ServerSocket tcp;
	private HttpServer http;

	public ControladoraSimulada(String endereco, String estacao, String senha, boolean online, boolean bits64, boolean biometria) {
		this.endereco = endereco;
		this.estacao = estacao;
		this.senha = senha;
		this.online = online;
		this.bits64 = bits64;
		this.biometria = biometria;
	}

	public void start() throws IOException {
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(endereco, 3000));
		daemon(() -> {
			try {
				while (true) {
					Socket s = tcp.accept();
					conexoes.add(s);
					daemon(() -> sessao(s));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		http = HttpServer.create(new InetSocketAddress(endereco, 80), 0);
		http.createContext("/", this::http);
		http.start();
	}

	public void stop() {
		try {
			tcp.close();
		} catch (IOException e) {
		}
		conexoes.forEach(s -> {
			try {
				s.close();
			} catch (IOException e) {
			}
		});
		http.stop(0);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// One TCP session (V1, or V2's login/clock/keepalive part): greeting, then one reply per line received.
	private void sessao(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			out.write((estacao + "\n" + (online ? "ON" : "OFF") + "\nSTS" + (bits64 ? " 64BITS" : "") + (biometria ? " BIO" : "") + "\n000\n").getBytes());
			boolean logado = false;
			String linha;
			while ((linha = lerLinha(in)) != null) {
				comandos.add(linha);
				String cmd = linha.split(" ", 2)[0];
				if (cmd.equals("LOG")) {
					logado = linha.equals("LOG " + senha);
					linha(out, logado ? "100" : "500");
					continue;
				}
				if (!logado) {
					linha(out, "500");
					continue;
				}
				ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
				switch (cmd) {
					case "64B" -> {
						em64 = bits64;
						linha(out, bits64 ? "200" : "500");
					}
					case "TIM" -> linha(out, "200");
					case "NOP" -> linha(out, "400");
					case "AUTH" -> {
						portas.add(linha);
						linha(out, "200");
					}
					case "STS" -> {
						LocalDateTime t = LocalDateTime.now();
						out.write(new byte[] {0, (byte) t.getDayOfMonth(), (byte) t.getMonthValue(), (byte) (t.getYear() - 2000),
								(byte) (t.getDayOfWeek().getValue() % 7 + 1), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()});
						linha(out, "200");
					}
					case "GCC" -> {
						out.write(b.putInt((int) contagemCartoes).array(), 0, 4);
						linha(out, "200");
					}
					case "RSC" -> {
						contagemCartoes = 0;
						linha(out, "200");
					}
					case "SYN" -> {
						linha(out, "200");
						int n = u16(in);
						linha(out, "401");
						List<Cartao> cs = lerCartoes(in, n);
						if (n > 0)
							linha(out, "401");
						n = u16(in);
						linha(out, "401");
						List<Tabela> ts = lerTabelas(in, n);
						if (n > 0)
							linha(out, "401");
						n = u16(in);
						linha(out, "401");
						feriados = lerFeriados(in, n);
						cartoes = cs;
						tabelas = ts;
						linha(out, "200");
					}
					case "ACC" -> {
						// the 200 goes first, then the count and the records, then the closing 200
						entregues = List.copyOf(registros);
						out.write("200\n".getBytes());
						out.write(b.putInt(entregues.size()).array(), 0, 4);
						out.write(registrosBinarios(entregues));
						linha(out, "200");
					}
					case "DEL" -> {
						apagarEntregues();
						linha(out, "200");
					}
					case "APS" -> {
						out.write("200\n".getBytes());
						out.write(b.putInt(aps.size()).array(), 0, 4);
						out.write(apsBinario());
						linha(out, "200");
					}
					default -> linha(out, "500");
				}
			}
		} catch (IOException e) {
			// link closed
		} finally {
			conexoes.remove(s);
		}
	}

	private void http(HttpExchange x) throws IOException {
		String uri = x.getRequestURI().toString(), consulta = x.getRequestURI().getRawQuery();
		comandos.add(uri);
		byte[] corpo = x.getRequestBody().readAllBytes(), ok = "OK".getBytes();
		String esperado = "Basic " + Base64.getEncoder().encodeToString(("admin:" + senha).getBytes());
		boolean autorizado = esperado.equals(x.getRequestHeaders().getFirst("Authorization"));
		byte[] resposta = null;
		if (autorizado) {
			resposta = switch (x.getRequestURI().getPath()) {
				case "/auth.htm", "/close.htm" -> {
					portas.add(uri);
					yield ok;
				}
				case "/open.htm" -> {
					// without a gate it is DeviceConnector's link check
					if (consulta != null)
						portas.add(uri);
					yield ok;
				}
				case "/setup.htm" -> ok;
				case "/setcarddata.htm" -> {
					DataInputStream d = parte(x, corpo, "binaryFile");
					cartoes = lerCartoes(d, u16(d));
					yield ok;
				}
				case "/settimetable.htm" -> {
					DataInputStream d = parte(x, corpo, "binaryFile");
					tabelas = lerTabelas(d, u16(d));
					yield ok;
				}
				case "/setholiday.htm" -> {
					DataInputStream d = parte(x, corpo, "binaryFile");
					feriados = lerFeriados(d, u16(d));
					yield ok;
				}
				case "/setfpdata.htm" -> {
					DataInputStream d = parte(x, corpo, "binaryFile");
					List<Digital> l = new ArrayList<>();
					for (int i = u16(d); i > 0; i--)
						l.add(new Digital(numero(d), d.readNBytes(942)));
					digitais = l;
					yield ok;
				}
				case "/getacc.bin" -> registrosBinarios(entregues = List.copyOf(registros));
				case "/resetacc.htm" -> {
					apagarEntregues();
					yield ok;
				}
				case "/getapb.bin" -> apsBinario();
				case "/getcard.htm" -> Long.toString(contagemCartoes).getBytes();
				case "/resetcard.htm" -> {
					contagemCartoes = 0;
					yield ok;
				}
				case "/print.htm" -> {
					impressoes.add(new Impressao(new String(parte(x, corpo, "txt").readAllBytes()), new String(parte(x, corpo, "codigocartao").readAllBytes())));
					yield "00".getBytes();
				}
				case "/upload.htm" -> {
					ticket = parte(x, corpo, "tckfile").readAllBytes();
					yield "sucesso".getBytes();
				}
				default -> null;
			};
		}
		x.sendResponseHeaders(!autorizado ? 401 : resposta == null ? 404 : 200, resposta == null || resposta.length == 0 ? -1 : resposta.length);
		if (resposta != null && resposta.length > 0)
			x.getResponseBody().write(resposta);
		x.close();
	}

	// The content of one multipart/form-data field.
	private static DataInputStream parte(HttpExchange x, byte[] corpo, String nome) {
		String tipo = x.getRequestHeaders().getFirst("Content-Type");
		String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9);
		for (String p : new String(corpo, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(limite))) {
			int h = p.indexOf("\r\n\r\n");
			if (h >= 0 && p.substring(0, h).contains("name=\"" + nome + "\""))
				return new DataInputStream(new ByteArrayInputStream(p.substring(h + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
		}
		return new DataInputStream(new ByteArrayInputStream(new byte[0]));
	}

	private void apagarEntregues() {
		entregues.forEach(registros::remove);
		entregues = List.of();
	}

	private static String lerLinha(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return null;
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	private static void linha(OutputStream out, String s) throws IOException {
		out.write((s + "\n").getBytes());
		out.flush();
	}

	private static int u16(DataInputStream in) throws IOException {
		return Short.reverseBytes(in.readShort()) & 0xFFFF;
	}

	private static long u32(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
	}

	// A card number: the low word, then on a 64-bit link the high word.
	private long numero(DataInputStream in) throws IOException {
		long n = u32(in);
		return em64 ? n | u32(in) << 32 : n;
	}

	private List<Cartao> lerCartoes(DataInputStream in, int n) throws IOException {
		List<Cartao> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			long numero = numero(in);
			int tipo = in.readUnsignedByte();
			int[] horarios = new int[8];
			for (int j = 0; j < 8; j++)
				horarios[j] = in.readUnsignedByte();
			int dia = in.readUnsignedByte(), mes = in.readUnsignedByte(), ano = in.readUnsignedByte(), opcoes = in.readUnsignedByte(), modo = in.readUnsignedByte();
			l.add(new Cartao(numero, tipo, horarios, dia, mes, ano, opcoes, modo & 0x0F, modo >> 4, numero(in)));
			in.readUnsignedByte();
		}
		return l;
	}

	private static List<Tabela> lerTabelas(DataInputStream in, int n) throws IOException {
		List<Tabela> l = new ArrayList<>();
		for (int i = 0; i < n; i++)
			l.add(new Tabela(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()));
		return l;
	}

	private static List<Feriado> lerFeriados(DataInputStream in, int n) throws IOException {
		List<Feriado> l = new ArrayList<>();
		for (int i = 0; i < n; i++)
			l.add(new Feriado(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()));
		return l;
	}

	// Access records of 16 B (20 B on a 64-bit link): card, d m yy h m s, u16 status, extended, reserved, u16 pad.
	private static byte[] registro(Registro r, boolean b64) {
		ByteBuffer b = ByteBuffer.allocate(b64 ? 20 : 16).order(ByteOrder.LITTLE_ENDIAN).putInt((int) r.cartao());
		if (b64)
			b.putInt((int) (r.cartao() >>> 32));
		LocalDateTime t = r.horario();
		return b.put(new byte[] {(byte) t.getDayOfMonth(), (byte) t.getMonthValue(), (byte) (t.getYear() - 2000), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()})
				.putShort((short) r.status()).put((byte) r.estendido()).put((byte) r.reservado()).putShort((short) 0).array();
	}

	private byte[] registrosBinarios(List<Registro> l) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		l.forEach(r -> b.writeBytes(registro(r, em64)));
		return b.toByteArray();
	}

	// Anti-passback entries: bits 0-25 card, 26-29 reader, 30-31 status; on 64-bit the card's high word follows.
	private byte[] apsBinario() {
		ByteBuffer b = ByteBuffer.allocate(aps.size() * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (Aps a : aps) {
			b.putInt((int) (a.cartao() & 0x3FFFFFF | (long) a.leitor() << 26 | (long) a.status() << 30));
			if (em64)
				b.putInt((int) (a.cartao() >>> 32));
		}
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	/** Pushes a card read to the server as LogAcessoListener's datagram: 0x00 station 0x0A record 0x0A 0x00. */
	public void enviarLeitura(Registro r, String host, int porta) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.writeBytes(estacao.getBytes());
		b.write('\n');
		b.writeBytes(registro(r, bits64));
		b.write('\n');
		b.write(0);
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(endereco, 0))) {
			s.send(new DatagramPacket(b.toByteArray(), b.size(), InetAddress.getByName(host), porta));
		}
	}

	public void enviarLeitura(Registro r) throws IOException {
		enviarLeitura(r, "127.0.0.1", 3002);
	}

	/** Announces itself for discovery: a UDP datagram with its AccDeviceInformation as JSON (default port 3001). */
	public void anunciar(String host, int porta, int modelo, int portas) throws IOException {
		byte[] json = String.format("{\"stationId\":\"%s\",\"address\":\"%s\",\"deviceModel\":%d,\"doorCount\":%d,\"deviceMode\":%d}", estacao, endereco, modelo, portas, online ? 1 : 0).getBytes();
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(endereco, 0))) {
			s.send(new DatagramPacket(json, json.length, InetAddress.getByName(host), porta));
		}
	}

	/** Holds an offline access record until it is handed over (ACC / getacc.bin) and deleted (DEL / resetacc.htm). */
	public void adicionarRegistro(Registro r) {
		registros.add(r);
	}

	public void adicionarAps(Aps a) {
		aps.add(a);
	}

	public List<Registro> getRegistros() {
		return registros;
	}

	public List<Cartao> getCartoes() {
		return cartoes;
	}

	public List<Tabela> getTabelas() {
		return tabelas;
	}

	public List<Feriado> getFeriados() {
		return feriados;
	}

	public List<Digital> getDigitais() {
		return digitais;
	}

	/** Door commands: V1 AUTH lines, and the /auth.htm, /open.htm?gate=, /close.htm?gate= requests. */
	public List<String> getPortas() {
		return portas;
	}

	/** Every TCP line and HTTP request (path and query) received, in order. */
	public List<String> getComandos() {
		return comandos;
	}

	public List<Impressao> getImpressoes() {
		return impressoes;
	}

	/** The ticket template received by /upload.htm (5,120-byte header and the text). */
	public byte[] getTicket() {
		return ticket;
	}

	public long getContagemCartoes() {
		return contagemCartoes;
	}

	public void setContagemCartoes(long contagemCartoes) {
		this.contagemCartoes = contagemCartoes;
	}

	/** Runs a controller: java stubs.ControladoraSimulada 127.0.0.2 1 senha (online, 32-bit, no BIO). */
	public static void main(String[] args) throws IOException {
		ControladoraSimulada c = new ControladoraSimulada(args[0], args[1], args[2], true, false, false);
		c.start();
		c.anunciar("127.0.0.1", 3001, 1, 1);
		System.out.println("ControladoraSimulada " + args[1] + " em " + args[0] + ":3000 e :80");
	}
}
