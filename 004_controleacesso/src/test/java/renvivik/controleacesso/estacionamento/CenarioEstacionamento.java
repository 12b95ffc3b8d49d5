/*
 * Builds the parking scenario once per JVM on the test server and gives the tests its ids and REST
 * helpers. iniciar starts the server, saves each entity through BaseDAO, and logs in last. The
 * cookie it keeps is also the "already built" flag, and it is synchronized so concurrent callers
 * build only once. chamar calls iniciar on every request, so any test can use the helpers first.
 * abrirSessao and entrar build on chamar to open register sessions and enter tickets with a past
 * entry time.
 */
package renvivik.controleacesso.estacionamento;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.estacionamento.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Pátio no servidor de teste: regra "Rotativo" (1ª hora 5.00, depois 2.00 por meia hora; tolerância de entrada 15 min,
 * de saída 10), selos da garagem 7 com a senha "segredo", ISS 5%, desconto de 50%, dois produtos, credenciado isento
 * (MEN1A23), uma fatura e o contador PRINCIPAL com 5 avulsos. JSON escrito com aspas simples.
 */
public class CenarioEstacionamento {

	/**
	 * Filled in by iniciar; null until it has run.
	 */
	public static Long idPonto, idSetor, idRegra, idDesconto, idProduto, idProduto2, idFatura, idForma;
	private static final ObjectMapper JSON = new ObjectMapper();
	private static String cookie;

	/**
	 * Swaps single quotes for double ones, reads the entity with Jackson and saves it; the
	 * returned entity provides the id used in later references.
	 */
	private static <T extends BaseModel> T novo(Class<T> classe, String valores) throws Exception {
		return new BaseDAO<T>(classe).novo(JSON.readValue(valores.replace('\'', '"'), classe));
	}

	/**
	 * Merges the given fields into the existing row with id 1, so fields not named keep their
	 * stored values; the row must exist.
	 */
	private static <T> void atualizar(Class<T> classe, String valores) throws Exception {
		BaseDAO<T> dao = new BaseDAO<T>(classe);
		dao.update(JSON.readerForUpdating(dao.localizarPorId(1L)).readValue(valores.replace('\'', '"')));
	}

	/**
	 * Reference with version 0, which suits entities that were just created and never updated.
	 */
	private static String ref(BaseModel m) {
		return "{'id':" + m.getId() + ",'versao':0}";
	}

	public static synchronized String iniciar() throws Exception {
		// cookie is assigned only after every entity exists, so it marks the scenario as built.
		if (cookie == null) {
			ServidorDeTeste.iniciar();
			// Fractions go in list order: 60 min for 5.00, then 30 min for 2.00.
			PoliticaEstacionamento politica = novo(PoliticaEstacionamento.class, "{'nome':'Padrão','toleranciaEntrada':15,'toleranciaSaida':10,'fracoes':[{'fracao':"
					+ ref(novo(Fracao.class, "{'duracao':60,'valor':5}")) + "},{'fracao':" + ref(novo(Fracao.class, "{'duracao':30,'valor':2}")) + "}]}");
			// The rule applies this policy through a time table that covers all hours.
			RegraEstacionamento regra = novo(RegraEstacionamento.class, "{'nome':'Rotativo','itensRegraEstacionamento':[{'politicaestacionamento':" + ref(politica)
					+ ",'tabelahorario':" + ref(new BaseDAO<>(TabelaHorario.class).novo(TabelaHorario.criarTabelaEspecialTempoTodo())) + "}]}");
			idRegra = regra.getId();
			idSetor = novo(Setor.class, "{'nome':'Pátio','regrasEstacionamentoAssociadas':[{'tipo':'T','regraestacionamento':" + ref(regra) + "}]}").getId();
			idPonto = novo(PontoAcesso.class, "{'nome':'Entrada','setor':{'id':" + idSetor + ",'versao':0}}").getId();
			// Garage code 7 and password "segredo" are what CaixaTest.selo uses to make valid
			// seals.
			atualizar(ConfiguracoesEstacionamento.class, "{'senhaSelo':'segredo','codigoEstacionamento':7}");
			atualizar(ConfiguracoesFiscais.class, "{'aliquotaIss':5}");
			idDesconto = novo(Desconto.class, "{'nome':'Convênio','tipoDesconto':'PORCENTAGEM','valor':50}").getId();
			idProduto = novo(Produto.class, "{'controlarEstoque':true,'estoque':10}").getId();
			idProduto2 = novo(Produto.class, "{'controlarEstoque':true,'estoque':5}").getId();
			idForma = novo(FormaPagamento.class, "{'nome':'Dinheiro'}").getId();
			// A profile with tarifado false; the accredited user with plate MEN1A23 gets it, and
			// CaixaTest expects 0.00 for that plate.
			PerfilAcesso isento = novo(PerfilAcesso.class, "{'nome':'Mensalista','tarifado':false}");
			novo(Credenciado.class, "{'perfis':[" + ref(isento) + "],'veiculos':[{'placa':'MEN1A23','tipo':'C'}]}");
			idFatura = novo(CredenciadoFatura.class, "{}").getId();
			// Written with double quotes and saved without novo; PatioTest expects valorAvulso to
			// drop from 5 to 4 after a cleanup.
			new BaseDAO<>(Contador.class).novo(JSON.readValue("{\"nome\":\"PRINCIPAL\",\"valorAvulso\":5}", Contador.class));
			cookie = ServidorDeTeste.entrar("admin", "admin");
		}
		return cookie;
	}

	/** Chamada logada; exige 200 e devolve o JSON. Corpo com "{" vai como JSON, outro como formulário. */
	public static JsonNode chamar(String metodo, String caminho, String corpo) throws Exception {
		// A null body also counts as JSON, so it still gets a JSON Content-Type; only JSON bodies
		// have their quotes replaced, so form bodies keep apostrophes.
		boolean json = corpo == null || corpo.startsWith("{");
		String r = ServidorDeTeste.chamar(metodo, "/rs" + caminho, json && corpo != null ? corpo.replace('\'', '"') : corpo, "Cookie", iniciar(),
				"Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
		// The server's reply starts with the status code and a space; anything other than 200
		// fails with the whole reply as message.
		if (!r.startsWith("200 ")) {
			throw new AssertionError(r);
		}
		// Drops the four characters "200 " to parse the body.
		return JSON.readTree(r.substring(4));
	}

	/** Cria um caixa no ponto do pátio e abre nele uma sessão; devolve o id da sessão. */
	public static long abrirSessao(String caixa) throws Exception {
		iniciar();
		chamar("POST", "/estacionamento/caixas/create", "{'identificador':'" + caixa + "','nome':'" + caixa + "','pontoAcesso':{'id':" + idPonto + ",'versao':0}}");
		// Opens with a float of 50 by operator 1.
		return chamar("POST", "/estacionamento/caixas/abrir", "{'identificadorCaixa':'" + caixa + "','valor':50,'identificadorOperador':1}")
				.at("/dados/idSessao").asLong();
	}

	/** Entrada de um ticket pelo talão manual, há minutos minutos. */
	public static void entrar(long sessao, String codigo, String placa, long minutos) throws Exception {
		// Entry is now minus minutos × 60000 ms; 100 minutes gives 6,000,000 ms earlier.
		chamar("POST", "/uavulsos/inserirUsuarioAvulso?talaoManual=true&idSessao=" + sessao + "&codigo=" + codigo + "&placa=" + placa + "&entrada="
				+ (System.currentTimeMillis() - minutos * 60000), null);
	}
}
