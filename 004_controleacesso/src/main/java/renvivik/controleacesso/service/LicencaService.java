/*
 * Manages the license under /license, always through the shared LicencaDAO instance: reading the
 * serial, loading the stored license, removing it, and activating a serial and license pair. The
 * success flag comes from null checks and from the activation result. Only delete catches
 * exceptions, and it returns the exception message as the reply message.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseUnique;

import javax.annotation.ManagedBean;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/license")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.LICENCA)
public class LicencaService {

	private LicencaDAO licencaDAO = LicencaDAO.getInstance();

	@GET
	@Path("/serial")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<String> getSerial() {
		String serial = licencaDAO.getSerial();
		ServiceResponseUnique<String> response = new ServiceResponseUnique<String>();
		response.setDados(serial);
		// A null serial is reported as success=false with null data and no message.
		response.setSuccess(serial != null);
		return response;
	}

	@GET
	@Path("/get")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<LicencaDTO> getLicenca() {
		LicencaDTO lic = licencaDAO.loadLicense();
		ServiceResponseUnique<LicencaDTO> response = new ServiceResponseUnique<LicencaDTO>();
		response.setDados(lic);
		// Success only means a license was loaded; it says nothing about what the license
		// contains.
		response.setSuccess(lic != null);
		return response;
	}
	
	@POST
	@Path("/delete")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<Void> deleteLicenca() {
		ServiceResponseUnique<Void> retorno = new ServiceResponseUnique<Void>();
		try {
			licencaDAO.removeLicense();
			retorno.setSuccess(true);
		} catch (Exception e) {
			// Any exception during removal is returned as its raw message, with no error code.
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());
		}
		return retorno;
	}

	@POST
	@Path("/set")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<LicencaDTO> setLicenca(@FormParam("serial") String serial,
			@FormParam("license") String license) {
		// The form values go to activate as received, and its result alone decides success and, on
		// failure, the message.
		LicencaDAO.ValidationResult resultado = licencaDAO.activate(serial, license);
		ServiceResponseUnique<LicencaDTO> response = new ServiceResponseUnique<LicencaDTO>();
		response.setSuccess(resultado.isSucesso());
		if (resultado.isSucesso()) {
			// After activation the license is reloaded from the DAO, so the reply carries the
			// stored state rather than the submitted text.
			LicencaDTO lic = licencaDAO.loadLicense();
			response.setDados(lic);
			response.setMessage("O software foi registrado com sucesso.");
		} else {
			response.setMessage(resultado.getMessage());
		}
		return response;
	}
}
