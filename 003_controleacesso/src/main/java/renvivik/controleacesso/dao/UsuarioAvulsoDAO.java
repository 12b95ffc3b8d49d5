/*
 * Persists and queries UsuarioAvulso records, found by card code, plate or prisma, and sets how
 * long each one stays valid to exit. Validity comes from the RegraEstacionamento that the sector
 * of the record's access point holds for its tipo. It uses the exit tolerance in force at a given
 * moment, which depends on the holiday list from FeriadoDAO. limparPatio clears a sector's yard in
 * one transaction: it archives presence rows into history, deletes them and deactivates the
 * records, then writes an operator log event and lowers the AVULSO counter. Lookups log failures
 * and return null, while the occupancy count and the yard clean-up rethrow.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.dao.estacionamento.ContadorDAO;
import renvivik.controleacesso.dto.OcupacaoPatioDTO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.EstadoUsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.Setor;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.joda.time.DateTime;

public class UsuarioAvulsoDAO extends BaseDAO<UsuarioAvulso> {

    private static final Logger logger = Logger.getLogger(UsuarioDAO.class.getName());

    /**
     * Used by limparPatio, which writes the LIMPEZA_PATIO event only after its own transaction has
     * committed.
     */
    private LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();

    /**
     * limparPatio lowers this counter by the number of records it deactivated, under the AVULSO
     * type and the PRINCIPAL key.
     */
    private ContadorDAO contadorDAO = new ContadorDAO();

    public UsuarioAvulsoDAO() {
        super(UsuarioAvulso.class);
    }

    /**
     * Queried on every validity change, so the tolerance reflects the holidays that apply at the
     * moment in question.
     */
    public FeriadoDAO feriadoDAO = new FeriadoDAO();

    /**
     * Counts active records, optionally for one tipo. A null tipo or 'T' counts every type and
     * leaves the DTO's tipo unset. Any other value adds a tipo filter and is copied into the DTO.
     * Any failure is wrapped in a RuntimeException instead of being returned as null.
     */
    public OcupacaoPatioDTO obterOcupacaoPatio(Character tipo) {

        EntityManager em = getEntityManager();
        OcupacaoPatioDTO resultado = new OcupacaoPatioDTO();

        try {

            String query = "select count(user) from UsuarioAvulso user where (user.ativo=true) ";

            if (tipo != null && !tipo.equals('T')) {
                query += " AND (user.tipo=:tipo)";
                resultado.setTipo(tipo);
            }

            Query q = em.createQuery(query);

            // Repeats the exact condition used to build the query text, because binding a
            // parameter that the query does not declare makes setParameter throw.
            if (tipo != null && !tipo.equals('T')) {
                q.setParameter("tipo", tipo);
            }

            // A JPQL count yields a Long, so the cast holds. With no matching rows it is 0, not
            // null.
            Long count = (Long) q.getSingleResult();
            resultado.setTotal(count);

            return resultado;

        } catch (Exception e) {

            throw new RuntimeException(e);
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Only active records are found here, so an unknown or inactive code throws instead of
     * returning null.
     */
    public UsuarioAvulso renovarValidadePorCodigo(String codigo) {

        UsuarioAvulso u = buscarPorCodigo(codigo, false);

        if (u == null) {
            throw new RuntimeException("Usuário Avulso não existe");
        }

        return renovarValidade(u);
    }
    
     /**
      * Sets validity after a payment from the time left in the fraction already paid, with the
      * tolerance read for horaPagamento rather than for now. With tolerancia 15: 10 minutes left
      * gives horaPagamento plus 15 minutes, 40 left gives plus 40, and 0 or a negative value gives
      * plus 15. The new validity is therefore at least the tolerance, and longer when the
      * remaining fraction is longer.
      */
     public UsuarioAvulso estenderValidade(UsuarioAvulso u, Date horaPagamento, int minutosRestantesNaFracao) {

        // The rule comes from the sector of the record's access point and is chosen by the
        // record's tipo. Without a rule no validity can be derived, so the method throws before
        // the record is changed.
        RegraEstacionamento regra = u.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(u.getTipo());

        if (regra == null) {
            throw new RuntimeException("Não existe regra de estacionamento associada ao ponto");
        }

        // Minutes of exit tolerance valid at horaPagamento given the holiday list. The branches
        // below convert minutes to milliseconds by multiplying by 60 * 1000.
        int tolerancia = regra.obterToleranciaSaidaValidaNoMomento(feriadoDAO.listarFeriados(), horaPagamento);

        DateTime dateTimeHoraPagamento = new DateTime(horaPagamento);

        if (minutosRestantesNaFracao > 0) {

            if (minutosRestantesNaFracao < tolerancia) {

                u.setValidade(new Date(horaPagamento.getTime() + (tolerancia * 60 * 1000)));

            } else {

                //longa trajetoria de validade
                Date novaValidade = new Date(horaPagamento.getTime() + (minutosRestantesNaFracao * 60 * 1000));
                u.setValidade(novaValidade);
            }
        }else{
            
             u.setValidade(new Date(horaPagamento.getTime() + (tolerancia * 60 * 1000)));
        }

        // update persists the new validity, but its return value is not used; the caller gets back
        // the same instance it passed in.
        update(u);

        return u;
    }

    /**
     * Gives the record the exit tolerance counted from now, using the tolerance in force now. With
     * tolerancia 20 and a call at 14:00, validity becomes 14:20. Any previous validity is
     * overwritten even if it was later.
     */
    public UsuarioAvulso renovarValidade(UsuarioAvulso u) {

        RegraEstacionamento regra = u.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(u.getTipo());

        if (regra == null) {
            throw new RuntimeException("Não existe regra de estacionamento associada ao ponto");
        }

        int tolerancia = regra.obterToleranciaSaidaValidaNoMomento(feriadoDAO.listarFeriados(), new Date());

        u.setValidade(new Date(new Date().getTime() + (tolerancia * 60 * 1000)));

        update(u);

        return u;
    }

    /**
     * Compares codigo, placa and prisma against the identifier ignoring case. No match, several
     * matches or a query error all log and return null.
     */
    public UsuarioAvulso buscarAtivoPorIdentificador(String identificador) {

        EntityManager em = getEntityManager();
        UsuarioAvulso resultado = null;

        try {

            String query = "select user from UsuarioAvulso user where (user.ativo=true) and ((lower(user.codigo)=:identificador) or (lower(user.placa)=:identificador) or (lower(user.prisma)=:identificador))";

            Query q = em.createQuery(query);
            // Lowercasing the argument matches the lower() applied to each column, so case is
            // ignored on both sides. A null identifier fails here, inside the try, and so also
            // ends in null.
            q.setParameter("identificador", identificador.toLowerCase());

            // Several rows arise when one record's codigo equals another record's placa or prisma,
            // because all three columns are matched against the same value.
            resultado = (UsuarioAvulso) q.getSingleResult();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para identificador: " + identificador);
            resultado = null;
        } finally {
            closeEntityManager();
        }

        return resultado;
    }

    /**
     * Same three-column, case-insensitive match as buscarAtivoPorIdentificador, but over inactive
     * records too. An old inactive record with the same plate therefore makes the lookup
     * ambiguous, and it returns null.
     */
    public UsuarioAvulso buscarPorIdentificador(String identificador) {

        EntityManager em = getEntityManager();
        UsuarioAvulso resultado = null;

        try {

            String query = "select user from UsuarioAvulso user where ((lower(user.codigo)=:identificador) or (lower(user.placa)=:identificador) or (lower(user.prisma)=:identificador))";

            Query q = em.createQuery(query);
            q.setParameter("identificador", identificador.toLowerCase());

            resultado = (UsuarioAvulso) q.getSingleResult();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para identificador: " + identificador);
            resultado = null;
        } finally {
            closeEntityManager();
        }

        return resultado;
    }

    /**
     * Returns every record, active or not, whose codigo, placa or prisma equals the identifier
     * ignoring case. The list is empty when nothing matches; null is returned only when the query
     * fails, which includes a null identifier.
     */
    public List<UsuarioAvulso> listarPorIdentificador(String identificador) {

        EntityManager em = getEntityManager();
        List<UsuarioAvulso> resultado = null;

        try {

            String query = "select user from UsuarioAvulso user where ((lower(user.codigo)=:identificador) or (lower(user.placa)=:identificador) or (lower(user.prisma)=:identificador))";

            Query q = em.createQuery(query);
            q.setParameter("identificador", identificador.toLowerCase());

            resultado = q.getResultList();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para identificador: " + identificador);
            resultado = null;
        } finally {
            closeEntityManager();
        }

        return resultado;
    }

    /**
     * Unlike the identifier lookups, the code is compared exactly, case included. With
     * incluirinativos false only active records qualify. No match, or more than one, gives null.
     */
    public UsuarioAvulso buscarPorCodigo(String codigo, boolean incluirinativos) {

        EntityManager em = getEntityManager();
        UsuarioAvulso resultado = null;

        try {

            String temp = null;

            if (incluirinativos) {
                temp = "select user from UsuarioAvulso user where (user.codigo=:codigo)";
            } else {
                temp = "select user from UsuarioAvulso user where (user.codigo=:codigo) and (user.ativo=true)";
            }

            Query q = em.createQuery(temp);

            q.setParameter("codigo", codigo);

            resultado = (UsuarioAvulso) q.getSingleResult();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para cartao: " + codigo);
            resultado = null;
        } finally {
            closeEntityManager();
        }

        return resultado;
    }

    /**
     * Ordered by placa. Returns an empty list when there are no records and null when the query
     * fails.
     */
    public List<UsuarioAvulso> listarTodos(boolean incluirinativos) {

        EntityManager em = getEntityManager();
        List<UsuarioAvulso> resultados = null;

        try {

            String temp = null;

            if (incluirinativos) {
                temp = "select user from UsuarioAvulso user order by user.placa";
            } else {
                temp = "select user from UsuarioAvulso user where (user.ativo=true) order by user.placa";
            }

            Query q = em.createQuery(temp);

            resultados = q.getResultList();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuários não encontrados");
            resultados = null;
        } finally {
            closeEntityManager();
        }

        return resultados;
    }

    /**
     * Clears the sector's yard as of horario inside one transaction, in a fixed order. First, the
     * presence rows of the sector's records with entrada at or before horario are copied to
     * EstadoPresencaHistorico. Then history rows without a clean-up time and operator are stamped,
     * the presence rows are deleted, and the matching records are set inactive. Returns true or
     * throws; false is never returned.
     */
    public boolean limparPatio(UsuarioSistema us, Setor setor, Date horario) {

        EntityManager em = getEntityManager();

        em.getTransaction().begin();
        boolean gravado = false;

        try {
            // Shared subquery selecting every record, active or not, whose access point is in the
            // sector and whose entrada is not later than horario. Each query built from it needs
            // both setor and horario bound.
            String inQuery = "(select user.id from UsuarioAvulso user where (user.pontoAcesso.setor=:setor) and user.entrada<=:horario)";

            String deletaUsuarioAvulso = "update UsuarioAvulso u set u.ativo=false where u.id in " + inQuery;

            String inQueryPresenca = "(select epresenca.id from EstadoPresenca epresenca where epresenca.usuarioAvulso is not null and epresenca.usuarioAvulso.id in " + inQuery + ")";

            String copyEstadoPresenca = "select ep.id, ep.horarioEntrada, ep.pontoEntrada, ep.usuario, ep.usuarioAvulso from EstadoPresenca ep where ep.id in " + inQueryPresenca;

            String insertQueryHistoricoPresenca = "insert into EstadoPresencaHistorico(id,horarioEntrada,pontoEntrada,usuario,usuarioAvulso) " + copyEstadoPresenca;

            // The copy must run before deletaPresenca removes the rows it reads.
            Query q = em.createQuery(insertQueryHistoricoPresenca);

            q.setParameter("setor", setor);
            q.setParameter("horario", horario);

            q.executeUpdate();

            // The insert leaves horarioLimpeza and operador null, which is how this step finds the
            // new rows. Any older history row still missing both values receives the same stamp.
            String updateQueryHistoricoPresenca = "update EstadoPresencaHistorico eph set eph.horarioLimpeza=:horaLimpeza, eph.operador=:operador where eph.horarioLimpeza is null and eph.operador is null";

            q = em.createQuery(updateQueryHistoricoPresenca);
            // The clean-up time recorded is now; horario only selects which entries are cleared.
            q.setParameter("horaLimpeza", new Date());
            q.setParameter("operador", us);

            q.executeUpdate();

            String deletaPresenca = "delete from EstadoPresenca ep where ep.id in " + inQueryPresenca;

            q = em.createQuery(deletaPresenca);
            q.setParameter("setor", setor);
            q.setParameter("horario", horario);

            int presencasDeletadas = q.executeUpdate();

            int usuariosAvulsosDeletados = 0;

            // Records are deactivated only when at least one presence row was deleted. When that
            // happens, every record of the sector entered by horario is set inactive, including
            // records that had no presence row.
            if (presencasDeletadas > 0) {

                q = em.createQuery(deletaUsuarioAvulso);
                q.setParameter("setor", setor);
                q.setParameter("horario", horario);

                usuariosAvulsosDeletados = q.executeUpdate();
            }

            em.getTransaction().commit();
            // Once this flag is set, later failures no longer undo the clean-up: the catch logs
            // them and still returns true.
            gravado = true;

            //criando evento de limpeza de patio no log do sistema
            LogEventoOperador log = new LogEventoOperador();

            log.setHorario(new Date());
            log.setTipo(LogEventoOperador.TipoEventoOperador.LIMPEZA_PATIO);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            log.setObs("Setor: " + setor.getNome() + ", horário: " + sdf.format(horario));

            // The operator here is the logged-in user, not the us argument that stamps the history
            // rows.
            log.setOperador(EntityManagerHelper.obterUsuarioLogado());

            logEventoOperadorDAO.novo(log);

            // Example: deactivating 4 records lowers the AVULSO counter for PRINCIPAL by 4. When
            // no presence row was deleted, the call still runs with 0.
            contadorDAO.decrementar(ContadorDAO.TipoContagem.AVULSO, "PRINCIPAL", usuariosAvulsosDeletados);

            return true;
        } catch (Exception e) {

            if (gravado) {
                logger.log(Level.SEVERE, "Limpeza do pátio gravada, mas falhou o registro do evento ou o contador", e);
                return true;
            }

            // A failure before commit lands here: the transaction is rolled back if it is still
            // open, so none of the clean-up steps are kept.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }

            logger.log(Level.INFO, "Falha ao limpar os avulsos no pátio", e);

            throw new RuntimeException("Falha ao limpar os avulsos no pátio", e);

        } finally {

            closeEntityManager();
        }

    }

    /**
     * Active records whose access point belongs to the given sector. Returns null when the query
     * fails.
     */
    public List<UsuarioAvulso> listarAtivosPorSetor(Setor setor, EstadoUsuarioAvulso estado) {

        EntityManager em = getEntityManager();
        List<UsuarioAvulso> resultados = null;

        try {

            String temp = "select user from UsuarioAvulso user where (user.ativo=true) and (user.pontoAcesso.setor=:setor)";

            Query q = em.createQuery(temp);

            q.setParameter("setor", setor);

            resultados = q.getResultList();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuários não encontrados");
            resultados = null;
        } finally {
            closeEntityManager();
        }

        return resultados;
    }

    /**
     * between includes both ends, so an entrada exactly at dataTermino is returned. Results are
     * ordered by placa, and null is returned on failure.
     */
    public List<UsuarioAvulso> listarPorPeriodo(Date dataInicio, Date dataTermino, boolean incluirinativos) {

        EntityManager em = getEntityManager();
        List<UsuarioAvulso> resultados = null;

        try {

            String temp = null;

            if (incluirinativos) {
                temp = "select user from UsuarioAvulso user where user.entrada between :datainicio and :datatermino order by user.placa";
            } else {
                temp = "select user from UsuarioAvulso user where user.entrada between :datainicio and :datatermino and (user.ativo=true) order by user.placa";
            }

            Query q = em.createQuery(temp).setParameter("datainicio", dataInicio).
                    setParameter("datatermino", dataTermino);

            resultados = q.getResultList();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuários não econtrados");
            resultados = null;
        } finally {
            closeEntityManager();
        }

        return resultados;
    }

    /**
     * Same as listarPorPeriodo, but keeps only records that have an idReconhecimentoLPR set.
     */
    public List<UsuarioAvulso> listarPorPeriodoComLPR(Date dataInicio, Date dataTermino, boolean incluirinativos) {

        EntityManager em = getEntityManager();
        List<UsuarioAvulso> resultados = null;

        try {

            String temp = null;

            if (incluirinativos) {
                temp = "select user from UsuarioAvulso user where user.entrada between :datainicio and :datatermino and (user.idReconhecimentoLPR is not null) order by user.placa";
            } else {
                temp = "select user from UsuarioAvulso user where user.entrada between :datainicio and :datatermino and (user.ativo=true) and (user.idReconhecimentoLPR is not null) order by user.placa";
            }

            Query q = em.createQuery(temp).setParameter("datainicio", dataInicio).
                    setParameter("datatermino", dataTermino);

            resultados = q.getResultList();

        } catch (Exception e) {
            logger.log(Level.INFO, "Usuários não econtrados");
            resultados = null;
        } finally {
            closeEntityManager();
        }

        return resultados;
    }
}
