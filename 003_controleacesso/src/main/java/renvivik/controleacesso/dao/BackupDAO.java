package renvivik.controleacesso.dao;

import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.Backup;
import renvivik.controleacesso.model.CamposAdicionais;
import renvivik.controleacesso.model.Configuracao;
import renvivik.controleacesso.model.ConfiguracoesVideo;
import renvivik.controleacesso.model.Departamento;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.MotivoAbertura;
import renvivik.controleacesso.model.TabelaHorario;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

/**
 * Gera e restaura o Backup. A restauração grava tudo numa só transação: uma falha desfaz o que já
 * foi gravado.
 */
public class BackupDAO {

	private static final Logger logger = Logger.getLogger(BackupDAO.class.getName());

	/**
	 * Todas as linhas de cada tabela do backup, inclusive as marcadas como deletadas.
	 */
	public Backup gerarBackup() {
		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			Backup backup = new Backup();
			backup.setConfiguracoes(listar(em, Configuracao.class));
			backup.setConfiguracoesVideo(listar(em, ConfiguracoesVideo.class));
			backup.setCamposAdicionais(listar(em, CamposAdicionais.class));
			backup.setDepartamentos(listar(em, Departamento.class));
			backup.setFeriados(listar(em, Feriado.class));
			backup.setMotivosAbertura(listar(em, MotivoAbertura.class));
			backup.setTabelasHorarios(listar(em, TabelaHorario.class));
			return backup;
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

	/**
	 * Grava cada registro do backup com merge: o que tem id existente é sobrescrito com o conteúdo
	 * do backup, o resto é inserido.
	 */
	public void restaurar(Backup backup) {
		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			em.getTransaction().begin();
			gravar(em, backup.getConfiguracoes());
			gravar(em, backup.getConfiguracoesVideo());
			gravar(em, backup.getCamposAdicionais());
			gravar(em, backup.getDepartamentos());
			gravar(em, backup.getFeriados());
			gravar(em, backup.getMotivosAbertura());
			gravar(em, backup.getTabelasHorarios());
			em.getTransaction().commit();
		} catch (RuntimeException ex) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.log(Level.SEVERE, "Falha ao restaurar o backup.", ex);
			throw ex;
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

	private <T> List<T> listar(EntityManager em, Class<T> classe) {
		return em.createQuery("SELECT o FROM " + classe.getSimpleName() + " o", classe).getResultList();
	}

	private void gravar(EntityManager em, List<?> registros) {
		if (registros == null) {
			return;
		}
		for (Object registro : registros) {
			// a versão gravada no backup pode ser anterior à atual; o conteúdo do backup prevalece
			if (registro instanceof BaseModel && ((BaseModel) registro).getId() != null) {
				BaseModel atual = (BaseModel) em.find(registro.getClass(), ((BaseModel) registro).getId());
				if (atual != null) {
					((BaseModel) registro).setVersao(atual.getVersao());
				}
			}
			em.merge(registro);
		}
	}
}
