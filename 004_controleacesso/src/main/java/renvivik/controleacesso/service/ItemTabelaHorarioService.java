/*
 * Binds CrudService for ItemTabelaHorario under /itemhorarios to one ItemTabelaHorarioDAO, under
 * the TABELASHORARIO permission. getDao hands back that same field every time, so all inherited
 * operations of one service object share it.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.ItemTabelaHorarioDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.permissoes.Permissao;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

/**
 * Servico REST para prover acesso a funcionalidade de tabelas de horario
 */
@Path("/itemhorarios")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.TABELASHORARIO)
public class ItemTabelaHorarioService extends CrudService<ItemTabelaHorario> {

	private ItemTabelaHorarioDAO itemTabelaHorarioDAO = new ItemTabelaHorarioDAO();
	
    @Override
    public BaseDAO<ItemTabelaHorario> getDao() {
        return itemTabelaHorarioDAO;
    }
}
