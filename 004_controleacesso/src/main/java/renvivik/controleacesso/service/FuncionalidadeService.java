/*
 * Reports which features the stored license enables. Each of the three GET endpoints loads the
 * license again from LicencaDAO's shared instance on every call. When no license is loaded, the
 * no-argument FuncionalidadeDTO or false is returned. No PermissaoRequerida annotation is placed
 * on this class.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dto.FuncionalidadeDTO;
import renvivik.controleacesso.dto.LicencaDTO;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/funcionalidades")
@ManagedBean
public class FuncionalidadeService {
	
	@GET
	@Path("/")
	@Produces("application/json")
	public FuncionalidadeDTO getFuncionalidades() {
		LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
		if (licenca != null) {
			return new FuncionalidadeDTO(licenca);
		} 
		// Without a license, callers still receive a DTO body rather than null.
		return new FuncionalidadeDTO();
	}

	@GET
	@Path("/estacionamentoSuportado")
	@Produces("application/json")
	public boolean isEstacionamentoSuportado() {
		LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
		if (licenca != null) {
			// The same null-license fallback to false is used by isVideoSuportado.
			return licenca.isSuporteEstacionamento();
		}
		return false;
	}

	@GET
	@Path("/videoSuportado")
	@Produces("application/json")
	public boolean isVideoSuportado() {
		LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
		if (licenca != null) {
			return licenca.isSuporteVideo();
		}
		return false;
	}
}
