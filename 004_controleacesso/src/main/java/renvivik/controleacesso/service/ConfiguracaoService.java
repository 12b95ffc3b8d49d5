/*
 * Reads and writes the application's configuration map over REST at /configuracoes, declaring
 * CONFIGURACOESCADASTRO, CONFIGURACOES and VISUALIZARALERTAS as its permissions. GET returns the
 * map as ConfiguracaoDAO currently holds it. POST flattens the form parameters to one value per
 * key, saves them through the same DAO and answers with a fresh read of the stored configuration.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MultivaluedMap;

@Path("/configuracoes")
@ManagedBean
@PermissaoRequerida(
		permissoes = {
			Permissao.CONFIGURACOESCADASTRO,
			Permissao.CONFIGURACOES,
			Permissao.VISUALIZARALERTAS
			})
public class ConfiguracaoService {

	private Logger logger = Logger.getLogger(ConfiguracaoService.class.getName());
	private ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO();
	
	@GET
	@Path("/")
	public ServiceResponseUnique<Map<String,Object>> getConfigs() {
		// Success is set unconditionally here, and an exception from the DAO is not caught in this
		// method.
		Map<String, Object> dados = configuracaoDAO.getConfiguracoes();
		ServiceResponseUnique<Map<String,Object>> response = new ServiceResponseUnique<>();
		response.setSuccess(true);
		response.setDados(dados);
		
		return response;
	}
	
	@POST
	@Path("/")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseUnique<Map<String,Object>> saveConfigs(MultivaluedMap<String, String> parameters) {
		ServiceResponseUnique<Map<String,Object>> response = new ServiceResponseUnique<>();
		
		// Só o primeiro valor de cada parâmetro é considerado
		Map<String,Object> configs = new HashMap<>(); 
		// For example, the form body a=1&a=2&b=x saves {a: "1", b: "x"}; values stay as strings.
		for (Map.Entry<String, List<String>> e : parameters.entrySet()) {
			configs.put(e.getKey(), e.getValue().get(0));
		}
				
		try {
			configuracaoDAO.salvarConfiguracoes(configs);
			// The response data comes from a re-read after saving rather than from the submitted
			// map, so it shows what was actually stored.
			response.setDados(configuracaoDAO.getConfiguracoes());
			response.setSuccess(true);
		} catch (Exception e) {
			// On failure the error is logged and dados is cleared; success is not set in this
			// branch.
			logger.log(Level.SEVERE, "Falha ao persistir configurações", e);
			response.setDados(null);
		}
		
		return  response;
	}
}
