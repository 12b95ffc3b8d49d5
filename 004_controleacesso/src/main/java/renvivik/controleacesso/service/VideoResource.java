/*
 * Serves the CFTV video settings under /video. It offers a license check that tells clients
 * whether video is enabled, plus a read and a write of the configuration held by
 * ConfiguracoesVideoDAO. saveConfig keeps a single record with id 1, updating it when present and
 * inserting it otherwise, and echoes the saved object back.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.ConfiguracoesVideoDAO;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ConfiguracoesVideo;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseUnique;

import javax.annotation.ManagedBean;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/video")
@ManagedBean
@PermissaoRequerida(permissoes={ Permissao.CONFIGURACOESCFTV})
public class VideoResource extends CrudService<ConfiguracoesVideo> {
	
	private ConfiguracoesVideoDAO configuracoesVideoDAO = new ConfiguracoesVideoDAO();

	@Override
	public BaseDAO<ConfiguracoesVideo> getDao() {
		return configuracoesVideoDAO;
	}
	
	@GET
    @Path("/suportado")
    @Produces(MediaType.APPLICATION_JSON)
    public boolean isVideoSupported(){
    	 
    	// When no license is loaded, video is reported as unsupported.
    	LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
        
        if (licenca != null){        	
        	return licenca.isSuporteVideo();
        }
        
        return false;
    }
	
	@GET
    @Path("/config")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseUnique<ConfiguracoesVideo> getConfig() {
		
		// success is set to true whatever buscarConfiguracoes returns, so clients must check dados
		// themselves.
		ConfiguracoesVideo configuracoesVideo = configuracoesVideoDAO.buscarConfiguracoes();
		
    	ServiceResponseUnique<ConfiguracoesVideo> ser = new ServiceResponseUnique<ConfiguracoesVideo>();
    	ser.setDados(configuracoesVideo);
    	ser.setSuccess(true);
    	return ser;
    }
	
	@POST
    @Path("/config")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces({ MediaType.APPLICATION_JSON + "; charset=UTF-8" })
    public ServiceResponseUnique<ConfiguracoesVideo> saveConfig(
    		@FormParam ("urlServidor") String urlservidor,
    		@FormParam ("portaServidor") String portaServidor,
    		@FormParam ("username") String username,
    		@FormParam ("password") String password){
		
    	// The configuration is a single row fixed at id 1. Both branches write the same four form
    	// fields, using update for an existing row and novo for the first save.
    	ConfiguracoesVideo config = configuracoesVideoDAO.localizarPorId(1L);

    	if(config!=null){
    		config.setId(new Long (1));
    		config.setUrlServidor(urlservidor);
    		config.setPortaServidor(portaServidor);
    		config.setUsername(username);
    		config.setPassword(password);
    		
    		configuracoesVideoDAO.update(config);
    	}else{
    		config = new ConfiguracoesVideo();
    		config.setId(new Long (1));
    		config.setUrlServidor(urlservidor);
    		config.setPortaServidor(portaServidor);
    		config.setUsername(username);
    		config.setPassword(password);
    		configuracoesVideoDAO.novo(config);
    	}
		
		// The entity just written is returned as dados, together with a fixed success message.
		ServiceResponseUnique<ConfiguracoesVideo> dados = new ServiceResponseUnique<ConfiguracoesVideo>();
		dados.setDados(config);
		dados.setSuccess(true);
		dados.setMessage("As configurações foram salvas com sucesso.");
		
		return dados; 
				
    }

}
