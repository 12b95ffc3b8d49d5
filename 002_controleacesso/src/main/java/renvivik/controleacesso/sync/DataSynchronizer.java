/*
 * Turns the database view of one device into the four record arrays of a SyncData, reading tables,
 * user rows, additional users, fingerprints and holidays through the three DAOs. buildSyncData
 * runs in dependent stages. It numbers the tables, builds cards from the user rows and points
 * their ports at those numbers, adds child copies and fingerprints per distinct user, and then
 * expands the tables into schedules. The shared table-to-number map keeps the numbers written into
 * cards and the numbers in schedule records in step.
 */
package renvivik.controleacesso.sync;

import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.TabelaHorarioDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.UsuarioSincronizacaoDTO;
import renvivik.controleacesso.dto.UsuarioSincronizacaoFingerprintDTO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.registro.CardEntry;
import renvivik.controleacesso.registro.FingerprintRecord;
import renvivik.controleacesso.registro.HolidayRecord;
import renvivik.controleacesso.registro.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monta os dados de sincronização de um dispositivo a partir do banco.
 * <p>
 * Cada tabela de horário recebe um número de 1 a N; cada item da tabela vira um registro com esse
 * número em days, os horários de entrada e saída e a máscara de dias (ItemTabelaHorario, bit 128 =
 * feriados) em kind. No cartão, pinDigits[porta] guarda o número da tabela que vale naquela porta
 * (0 = nenhuma); code é a validade (dia, mês, ano - 2000), attempts e checksum são as vagas e as
 * vagas atuais (até 15), updatedAt é a senha (código alternativo) e flagA marca cartão mestre
 * (FLAG_128) e antipassback (FLAG_64). Os usuários adicionais recebem uma cópia do cartão do
 * usuário principal.
 */
public class DataSynchronizer {

	private static final Logger logger = Logger.getLogger(DataSynchronizer.class.getName());

	private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<>();
	private TabelaHorarioDAO tabelaHorarioDAO = new TabelaHorarioDAO();
	private FeriadoDAO feriadoDAO = new FeriadoDAO();

	public SyncData buildSyncData(Dispositivo dispositivo) throws Exception {
		// Insertion order fixes the numbering: three listed tables get 1, 2 and 3, a table first
		// met through a user row gets 4, and the schedule stage walks the same order. Matching a
		// user's table to a listed one relies on TabelaHorario's equals and hashCode.
		Map<TabelaHorario, Integer> tabelas = new LinkedHashMap<>();
		for (TabelaHorario tabela : tabelaHorarioDAO.listar().dados) {
			tabelas.put(tabela, tabelas.size() + 1);
		}

		// The first row for a number creates the card, so flags, expiry, places and password come
		// from that row; later rows with the same number only add port assignments.
		Map<Long, CardEntry> cartoes = new LinkedHashMap<>();
		// Keyed by user id, so the second pass visits each user once even when several rows belong
		// to that user.
		Map<Long, UsuarioSincronizacaoDTO> usuarios = new LinkedHashMap<>();
		List<UsuarioSincronizacaoDTO> linhas = usuarioDAO.buscarUsuariosSincronizacao(dispositivo);
		if (linhas != null) {
			for (UsuarioSincronizacaoDTO u : linhas) {
				Long numero = numeroCartao(u.getCodigocartao());
				if (numero == null) {
					logger.log(Level.WARNING, "Cartão não numérico ignorado na sincronização: {0}", u.getCodigocartao());
					// Skipping also keeps the user out of usuarios, so in the second pass
					// cartoes.get always finds a card for each user it visits.
					continue;
				}
				CardEntry cartao = cartoes.get(numero);
				if (cartao == null) {
					cartao = criarCartao(numero, u);
					cartoes.put(numero, cartao);
				}
				usuarios.put(u.getId(), u);
				TabelaHorario tabela = u.getTabelahorario();
				Integer porta = u.getPonto() != null ? u.getPonto().getPorta() : null;
				// A row without a table, without a point, or with a port outside pinDigits adds no
				// assignment, but the card still exists.
				if (tabela != null && porta != null && porta >= 0 && porta < cartao.pinDigits.length) {
					if (!tabelas.containsKey(tabela)) {
						tabelas.put(tabela, tabelas.size() + 1);
					}
					// A later row for the same port overwrites the earlier one. Example: a row at
					// port 1 whose table is numbered 2 sets pinDigits[1] to 2.
					cartao.pinDigits[porta] = (char) tabelas.get(tabela).intValue();
				}
			}
		}

		List<FingerprintRecord> digitais = new ArrayList<>();
		for (UsuarioSincronizacaoDTO u : usuarios.values()) {
			CardEntry cartao = cartoes.get(numeroCartao(u.getCodigocartao()));
			if (u.getQuantidadeUsuariosAdicionais() > 0) {
				for (UsuarioSincronizacaoDTO filho : usuarioDAO.buscarUsuariosFilhos(u.getId())) {
					Long numero = numeroCartao(filho.getCodigocartao());
					// Empty or non-numeric child codes are skipped, and a number that already has
					// a card keeps it, whether that card came from its own row or from an earlier
					// parent.
					if (numero != null && !cartoes.containsKey(numero)) {
						CardEntry cartaoFilho = (CardEntry) cartao.clone();
						cartaoFilho.cardNumber = numero;
						cartaoFilho.updatedAt = 0;
						cartoes.put(numero, cartaoFilho);
					}
				}
			}
			if (u.getQuantidadeDigitais() > 0 && Dispositivo.suportaFingerprint(dispositivo)) {
				for (UsuarioSincronizacaoFingerprintDTO fp : usuarioDAO.buscarDigitais(u.getId())) {
					if (fp.getTemplate() != null) {
						FingerprintRecord digital = new FingerprintRecord();
						Long numero = numeroCartao(fp.getCodigocartao());
						// Fingerprints without a usable code of their own are filed under the
						// user's card number.
						digital.cardNumber = numero != null ? numero : cartao.cardNumber;
						digital.template = fp.getTemplate();
						digitais.add(digital);
					}
				}
			}
		}

		List<Schedule> horarios = new ArrayList<>();
		for (Map.Entry<TabelaHorario, Integer> tabela : tabelas.entrySet()) {
			for (ItemTabelaHorario item : tabela.getKey().getHorarios()) {
				Schedule horario = new Schedule();
				horario.days = (char) tabela.getValue().intValue();
				// Only hour and minute are read, so the date part is ignored: an entry at 06:15
				// gives hour 6 and minute 15.
				horario.start.hour = (char) campo(item.getEntrada(), Calendar.HOUR_OF_DAY);
				horario.start.minute = (char) campo(item.getEntrada(), Calendar.MINUTE);
				horario.end.hour = (char) campo(item.getSaida(), Calendar.HOUR_OF_DAY);
				horario.end.minute = (char) campo(item.getSaida(), Calendar.MINUTE);
				horario.kind = (char) item.getDiasdasemana();
				horarios.add(horario);
			}
		}

		List<HolidayRecord> feriados = new ArrayList<>();
		for (Feriado f : feriadoDAO.listarFeriados()) {
			if (f.getDataFeriado() != null) {
				HolidayRecord feriado = new HolidayRecord();
				feriado.date.day = (char) campo(f.getDataFeriado(), Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, hence the +1, and the year is kept as an offset
				// from 2000: 2030-12-25 gives 25, 12, 30.
				feriado.date.month = (char) (campo(f.getDataFeriado(), Calendar.MONTH) + 1);
				feriado.date.year = (char) (campo(f.getDataFeriado(), Calendar.YEAR) - 2000);
				feriados.add(feriado);
			}
		}

		return new SyncData(cartoes.values().toArray(new CardEntry[0]), horarios.toArray(new Schedule[0]),
				feriados.toArray(new HolidayRecord[0]), digitais.toArray(new FingerprintRecord[0]));
	}

	/**
	 * The code keeps CardEntry's default when there is no expiry date, and updatedAt keeps its
	 * default when the password is not numeric.
	 */
	private CardEntry criarCartao(long numero, UsuarioSincronizacaoDTO u) {
		CardEntry cartao = new CardEntry();
		cartao.cardNumber = numero;
		if (u.isMaster()) {
			cartao.flagA |= CardEntry.FLAG_128;
		}
		if (u.isAntipassback()) {
			cartao.flagA |= CardEntry.FLAG_64;
		}
		if (u.getDataexpiracao() != null) {
			cartao.code.partA = (char) campo(u.getDataexpiracao(), Calendar.DAY_OF_MONTH);
			cartao.code.partB = (char) (campo(u.getDataexpiracao(), Calendar.MONTH) + 1);
			cartao.code.partC = (char) (campo(u.getDataexpiracao(), Calendar.YEAR) - 2000);
		}
		cartao.attempts = u.getNumeroVagasSincronizacao();
		cartao.checksum = u.getNumeroVagasAtualSincronizacao();
		Long senha = numeroCartao(u.getSenha());
		if (senha != null) {
			cartao.updatedAt = senha;
		}
		return cartao;
	}

	/**
	 * Código de cartão ou senha como número, ou null quando vazio ou não numérico.
	 */
	private Long numeroCartao(String codigo) {
		if (codigo == null || codigo.trim().isEmpty()) {
			return null;
		}
		try {
			// Spaces around the code are trimmed first; values beyond the long range fall into the
			// catch and give null.
			return Long.valueOf(codigo.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private int campo(Date data, int campo) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		return c.get(campo);
	}
}
