/*
 * Exercises the administration endpoints: alert, device and operator event logs, the audit trail,
 * the license, backup and restore, and settings. It reuses the cookie and request helper of
 * DispositivosTest, whose entrar must run first in the class setup. PERIODO gives a wide time
 * window and a 500-row limit, so queries reach the records each test has just created. Records are
 * seeded both through DAOs and the event bus and through HTTP endpoints. Results are checked as
 * raw response text.
 */
package renvivik.controleacesso.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renvivik.controleacesso.admin.DispositivosTest.chamar;

import renvivik.controleacesso.dao.DepartamentoDAO;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.Departamento;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.model.TipoEventoAlerta;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdministracaoTest {

	/**
	 * The 2020–2099 window covers anything created during the run, and limit 500 keeps the new
	 * rows inside the returned page.
	 */
	static final String PERIODO = "inicio=2020-01-01T00:00:00&fim=2099-01-01T00:00:00&start=0&limit=500&";

	@BeforeClass
	public static void entrar() throws Exception {
		// Sets the static cookie that the imported chamar sends.
		DispositivosTest.entrar();
	}

	/**
	 * A null body makes chamar choose the form content type.
	 */
	static String get(String caminho) throws Exception {
		return chamar("GET", caminho, null);
	}

	@Test
	public void alertasEEventosPorPeriodoETipo() throws Exception {
		// The alert is written straight through the DAO. It must then be found under its own type
		// only.
		new LogAlertaDAO().novo(new LogAlerta(TipoEventoAlerta.PANICO, new Date(), "h15 panico"));
		assertTrue(get("/rs/logalertas/consulta?tipo=PANICO&" + PERIODO).contains("h15 panico"));
		assertFalse(get("/rs/logalertas/consulta?tipo=AVISO_DE_LOCAL&" + PERIODO).contains("h15 panico"));
		// A 2000–2001 window excludes the alert just written, so the total is 0.
		assertTrue(get("/rs/logalertas/consulta?tipo=PANICO&inicio=2000-01-01T00:00:00&fim=2001-01-01T00:00:00").contains("\"totalCount\":0"));

		Dispositivo d = new Dispositivo();
		d.setIdestacao("h15ev");
		d.setEndereco("127.0.0.28");
		// The DAO returns the persisted device, whose id the event query filters on.
		d = new DispositivoDAO().novo(d);
		// o evento publicado no barramento é o que a consulta encontra
		EventBusFactory.getEventBus().post(new LogEventoDispositivo(d, TipoEventoDispositivo.ALERTA, "h15 alerta"));
		assertTrue(get("/rs/logeventosdispositivo/consulta?tipo=ALERTA&dispositivo=" + d.getId() + "&" + PERIODO).contains("\"dispositivo\":\"h15ev\",\"obs\":\"h15 alerta\""));
		// Same device with another event type gives no rows.
		assertTrue(get("/rs/logeventosdispositivo/consulta?tipo=CONECTADO&dispositivo=" + d.getId() + "&" + PERIODO).contains("\"totalCount\":0"));
		// The class login itself left a LOGIN event for admin, with null obs.
		assertTrue(get("/rs/logeventosoperador/consulta?tipo=LOGIN&" + PERIODO).contains("\"operador\":\"admin\",\"obs\":null,\"tipo\":\"LOGIN\""));
	}

	@Test
	public void auditoriaDeCriacaoAlteracaoEExclusaoComOOperador() throws Exception {
		String r = chamar("POST", "/rs/feriados/create", "{\"nome\":\"h15 feriado\",\"dataFeriado\":\"2031-04-21T00:00:00\"}");
		// Keeps only the digits of the first id; (?s) lets .* run across line breaks.
		String id = r.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
		chamar("POST", "/rs/feriados/update", "{\"id\":" + id + ",\"versao\":0,\"nome\":\"h15 alterado\",\"dataFeriado\":\"2031-04-21T00:00:00\"}");
		chamar("POST", "/rs/feriados/delete", "{\"id\":" + id + "}");
		// Matches each audit row for this holiday by admin. Group 1 is the audit entry id and
		// group 2 is the one-letter kind.
		Matcher m = Pattern.compile("\"id\":(\\d+),\"operador\":\"admin\",\"idEntidade\":" + id + ",\"cadastro\":\"Feriado\",\"horario\":\\d+,\"tipo\":\"(.)\"")
				.matcher(get("/rs/auditoria/consulta?cadastro=Feriado&" + PERIODO));
		String tipos = "";
		while (m.find()) {
			tipos += m.group(2);
			// For the change entry "A", the stored snapshot holds versao 1 and the new name.
			if (m.group(2).equals("A")) {
				assertTrue(get("/rs/auditoria/obter?id=" + m.group(1)).contains("\"versao\":1,\"id\":" + id + ",\"nome\":\"h15 alterado\""));
			}
		}
		// Sorting makes the row order irrelevant. Creation, change and deletion in any order give
		// "ACD"; a duplicate or missing entry changes the string.
		char[] t = tipos.toCharArray();
		Arrays.sort(t);
		assertEquals("ACD", new String(t));

		// exclusão lógica (ModelNaoDeletavel) também é auditada como exclusão
		r = chamar("POST", "/rs/estacionamento/caixas/create", "{\"nome\":\"h15 caixa\",\"identificador\":\"127.0.0.29\"}");
		id = r.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
		chamar("POST", "/rs/estacionamento/caixas/delete", "{\"id\":" + id + "}");
		// The caixa's deletion is listed under tipo=D with its entity id.
		assertTrue(get("/rs/auditoria/consulta?cadastro=Caixa&tipo=D&" + PERIODO).contains("\"operador\":\"admin\",\"idEntidade\":" + id + ","));
	}

	@Test
	public void licencaInventadaERecusadaSemBibliotecaNativa() throws Exception {
		// With no license installed, the serial request still answers 200, but with success false.
		assertTrue(get("/rs/license/serial").startsWith("200 {\"success\":false"));
		assertTrue(get("/rs/license/get").contains("\"success\":false,\"message\":null,\"errorCode\":0,\"dados\":null"));
		// A malformed serial is rejected with a message before any license content is checked.
		assertTrue(chamar("POST", "/rs/license/set", "serial=123&license=x").contains("O serial informado \u00e9 inv\u00e1lido."));
		// URL-encoded because the text holds newlines and "=".
		String licenca = URLEncoder.encode("--------INICIO LICENCA--------\nbm9tZQ==\n----------FIM LICENCA---------", "UTF-8");
		// A well-formed serial passes the format check, but validating the license fails.
		assertTrue(chamar("POST", "/rs/license/set", "serial=ABCD1234-ABCD1234-ABCD1234-ABCD1234&license=" + licenca).contains("\"success\":false,\"message\":\"Falha ao validar licenca"));
		// Deleting the license reports success even though none was set.
		assertTrue(chamar("POST", "/rs/license/delete", "").contains("\"success\":true"));
	}

	@Test
	public void backupRestauradoDevolveOsRegistros() throws Exception {
		Feriado f = new Feriado();
		f.setNome("h15 backup");
		f.setDataFeriado(new Date());
		f = new FeriadoDAO().novo(f);
		Departamento dep = new Departamento();
		dep.setNome("h15 backup");
		dep = new DepartamentoDAO().novo(dep);
		// substring(4) drops the "200 " status prefix that chamar puts before the body, leaving
		// only the dump to restore.
		String backup = get("/rs/backup/backup.json").substring(4);
		// Splitting on the name gives one more piece than there are matches. So 2 means both the
		// holiday and the department are in the dump.
		assertEquals(2, backup.split("\"nome\":\"h15 backup\"").length - 1);
		new FeriadoDAO().delete(f.getId());
		new DepartamentoDAO().delete(dep.getId());
		// After both deletions neither record appears in a new dump.
		assertFalse(get("/rs/backup/backup.json").contains("h15 backup"));
		// Posting the saved dump back restores both records.
		assertTrue(chamar("POST", "/rs/backup/restore", backup).contains("\"success\":true"));
		assertEquals(2, get("/rs/backup/backup.json").split("\"nome\":\"h15 backup\"").length - 1);
	}

	@Test
	public void configuracoesAlteradasSaoLidasDeVolta() throws Exception {
		// Settings come back as a JSON map from keys to values.
		String r = get("/rs/configuracoes/");
		assertTrue(r, r.contains("\"MONITORACAO_PORTA\":") && r.contains("\"MONITORACAO_CLIENTE\":"));
		// Form post: "+" decodes to a space, read back as "h15 ticket", and 15 is read back as a
		// number.
		chamar("POST", "/rs/configuracoes/", "MONITORACAO_CLIENTE=15&TEXTO_TICKET_TOTEM=h15+ticket");
		r = get("/rs/configuracoes/");
		assertTrue(r, r.contains("\"MONITORACAO_CLIENTE\":15") && r.contains("\"TEXTO_TICKET_TOTEM\":\"h15 ticket\""));
	}
}
