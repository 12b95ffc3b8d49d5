/*
 * REST resource at /condominio/apartamentos that provides CRUD for Apartamento through CrudService
 * and adds a parking-occupancy summary. getOcupacaoVagas takes the per-apartment parking rows from
 * the DAO. It sets the total apartment count to the number of rows and passes each row to
 * OcupacaoVagas.adicionaApartamento.
 */
package renvivik.controleacesso.service.condominio;

import renvivik.controleacesso.dao.condominio.ApartamentoDAO;
import renvivik.controleacesso.dto.ApartamentoVagasDTO;
import renvivik.controleacesso.dto.condominio.OcupacaoVagas;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.service.CrudService;

import java.util.List;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("/condominio/apartamentos")
@ManagedBean
public class ApartamentoService extends CrudService<Apartamento> {
	
	private ApartamentoDAO apartamentoDAO = new ApartamentoDAO();
	
    public ApartamentoDAO getApartamentoDAO() {
		return apartamentoDAO;
	}
    
    @Path("/vagas")
    @GET
    public OcupacaoVagas getOcupacaoVagas(){
    	// An empty list gives a summary with zero apartments and no rows added.
    	List<ApartamentoVagasDTO> dados = this.apartamentoDAO.listarVagasPorApartamento();
    	
    	OcupacaoVagas ocupacao = new OcupacaoVagas();
    	
    	ocupacao.setTotalApartamentos(dados.size());
    	
    	for (ApartamentoVagasDTO ap : dados ){
    		ocupacao.adicionaApartamento(ap);
    	}
    	
    	return ocupacao;
    }
    
	/**
	 * Returns the raw BaseDAO type, unlike the other services, which return BaseDAO of their
	 * entity.
	 */
	@Override
	public BaseDAO getDao() {
		return getApartamentoDAO();
	}

        
}
