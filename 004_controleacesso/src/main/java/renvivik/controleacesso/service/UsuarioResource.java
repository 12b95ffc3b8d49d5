/*
 * Exposes the /usuarios REST endpoints on top of the generic CRUD service, with UsuarioDAO as the
 * store that getDao hands to the inherited operations. checkCardsAndPasswords asks the DAO whether
 * each submitted card and each password is already in use, optionally excluding one record id, and
 * gathers the hits into a map response. invalidateCards runs the same card existence check and
 * then deactivates each matching user, blanking its displayed card code.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.RetornoExistenciaDTO;
import renvivik.controleacesso.helpers.CodigoCartaoHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.permissoes.Permissao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ManagedBean;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/usuarios")
@ManagedBean
@PermissaoRequerida(permissoes={ Permissao.USUARIOS })
public class UsuarioResource extends CrudService<Usuario>{

    // Both endpoints use this one DAO instance, and the inherited CRUD operations reach it through
    // getDao.
    private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<>();

    @Override
    public BaseDAO<Usuario> getDao() {
        return usuarioDAO;
    }
  
     @POST    
     @Path("/checkCardExists")
    @PermissaoRequerida(permissoes={ Permissao.USUARIOS, Permissao.VISITANTES, Permissao.VISITAS, Permissao.MORADORES,
    								 Permissao.FUNCIONARIOS, Permissao.VEICULOS })
    public Response checkCardsAndPasswords(
    					   @FormParam("cartoes") String[] cartoes, 
    				       @FormParam("senhas") String[] senhas, 
    					   @FormParam("ignorarId") String ignorarId
    					   ) {

        // Stays null unless ignorarId is a digit string that fits in a long. For example, "42"
        // yields 42, while a digit string too long for a long makes parseLong throw; that
        // exception is swallowed, id stays null, and no record is excluded.
        Long id = null;
        if (ignorarId != null && !ignorarId.trim().isEmpty() && ignorarId.matches("[0-9]*")){
            try {
                id = Long.parseLong(ignorarId);
            } catch(Exception e1){}
        }
        List<String> cartoesExistentes = new ArrayList<>();
        List<String> senhasExistentes = new ArrayList<>();
        
        List<RetornoExistenciaDTO> detalhes = new ArrayList<>();
        
        // Only cards the DAO reports as existing are kept, and their DTOs go into the shared
        // details list ahead of any password hits.
        for (String cartao : cartoes){
    	    RetornoExistenciaDTO retorno = usuarioDAO.verificarExistenciaCartao(cartao, id);
    	    if (retorno != null && retorno.isExiste()){
        		cartoesExistentes.add(cartao);
        		detalhes.add(retorno);
    	    }
        }
        
        for (String senha : senhas){
    	    RetornoExistenciaDTO retorno = usuarioDAO.verificarExistenciaSenha(senha, id);
    	    if (retorno != null && retorno.isExiste()){
        		senhasExistentes.add(senha);
        		detalhes.add(retorno);
    	    }
        }
                
	    Map<String, Object> resposta = new HashMap<>();	    
	    // exists and passwordExists are always present, but the cartoes and senhas lists are added
	    // only when non-empty, so a client must read a missing list as none found.
	    resposta.put("exists", cartoesExistentes.size() > 0);
	    resposta.put("passwordExists", senhasExistentes.size() > 0);
	    resposta.put("details", detalhes);
	    
	    if (cartoesExistentes.size() > 0){
	    	resposta.put("cartoes", cartoesExistentes);
	    }
	    
	    if (senhasExistentes.size() > 0){
	    	resposta.put("senhas", senhasExistentes);
	    }
	    
	    return Response.ok(resposta).build();

    }
    
    @POST
    @Path("/invalidate")
    @PermissaoRequerida(permissoes={ Permissao.USUARIOS, Permissao.VISITANTES, Permissao.VISITAS })
    public Response invalidateCards(@FormParam("cartoes") String[] cartoes) {
    	
    	List<String> cartoesExistentes = new ArrayList<String>();
    	
	    for (String cartao : cartoes){
			// A null id means no record is excluded from the card check.
			RetornoExistenciaDTO retorno = usuarioDAO.verificarExistenciaCartao(cartao, null);
			
			if (retorno != null && retorno.isExiste()){
			    cartoesExistentes.add(cartao);
			}
	    }
            
        for (String cartao : cartoesExistentes){
        	
        	// The lookup uses the card converted by CodigoCartaoHelper, whereas the existence
        	// check above received the raw string.
        	Usuario u = usuarioDAO.buscarUsuarioPorCartao(CodigoCartaoHelper.convert(cartao), true);
        	
        	if (u != null){
        		u.setCodigocartao("invalido");
                u.setCodigocartaoexibicao("");
                u.setAtivo(false);
                // gravado sem UsuarioDAO.update, que recalcularia codigocartao a partir da senha ou do id
                new BaseDAO<Usuario>(Usuario.class).update(u);
        	}
        }
        
        // Returns 200 with no body whether or not any card matched.
        return Response.status(200).build();
    }
}
