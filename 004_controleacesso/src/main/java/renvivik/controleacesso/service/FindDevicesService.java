/*
 * Answers GET /finddevices/find with the devices reported by the shared DeviceDiscoveryController.
 * Each device that matches a stored Dispositivo by station id is marked as configured before the
 * list is returned. The endpoint is annotated with the DEVICEDISCOVERY permission.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.discovery.DeviceDiscoveryController;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.model.AccDeviceInformation;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/finddevices")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.DEVICEDISCOVERY)

public class FindDevicesService {

	private DeviceDiscoveryController deviceDiscovery = DeviceDiscoveryController.getInstance();
	private DispositivoDAO dispositivoDAO = new DispositivoDAO();

	@GET
	@Path("/find")
	@Produces("application/json")
	public ServiceResponseList<AccDeviceInformation> findDevices() {
		ServiceResponseList<AccDeviceInformation> resposta = new ServiceResponseList<AccDeviceInformation>();
		// The new ArrayList holds the same AccDeviceInformation objects as the collection the
		// controller returns, so the flags set below change those objects in place.
		List<AccDeviceInformation> dados = new ArrayList<AccDeviceInformation>(deviceDiscovery.getDispositivosEncontrados());

		for (AccDeviceInformation info : dados) {
			// One DAO lookup per discovered device; a device with no matching Dispositivo keeps
			// its configured flag as discovery set it.
			Dispositivo d = dispositivoDAO.localizarPorIdEstacao(info.getStationId());
			if (d != null) {
				info.setConfigured(true);
				// A null biometria leaves the fingerprint flag reported by discovery untouched, so
				// the stored value overrides it only when it is set.
				if (d.getBiometria() != null) {
					info.setSupportsFingerprint(d.getBiometria());
				}
			}
		}
		
		resposta.setDados(dados);
		// totalCount is always the full list size, because no paging is applied.
		resposta.setTotalCount(new Long(dados.size()));
		resposta.setSuccess(true);

		return resposta;

	}

}
