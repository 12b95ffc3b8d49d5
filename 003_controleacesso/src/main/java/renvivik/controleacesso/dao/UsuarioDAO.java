/*
 * Persists and queries Usuario and its subclasses. Saving derives the stored card code from a
 * display code, from a password optionally prefixed with an apartment number, or from the
 * generated id, and that last case needs a persist first. Panic fingerprint codes follow the same
 * id scheme. Device sync merges per-point and all-points profile queries into
 * UsuarioSincronizacaoDTO lists. Access validation resolves a stored code to a UsuarioValidacaoDTO
 * and attaches profiles, parking group and apartment through separate lookups. The existence and
 * duplicate checks compare cards and passwords in that shared code space.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.dao.condominio.ApartamentoDAO;
import renvivik.controleacesso.dao.condominio.TipoVeiculoDAO;
import renvivik.controleacesso.dto.RetornoExistenciaDTO;
import renvivik.controleacesso.dto.UsuarioSincronizacaoDTO;
import renvivik.controleacesso.dto.UsuarioSincronizacaoFingerprintDTO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.helpers.CodigoCartaoHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.ImpressaoDigital;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioAviso;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.model.condominio.TipoVeiculo;
import renvivik.controleacesso.model.condominio.Veiculo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.DiscriminatorValue;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang.StringUtils;

/**
 * Generic DAO for Usuario subclasses. novo and update are routed through inserirUsuario and
 * atualizarUsuario, so parent links, card codes and fingerprint back-references are set on every
 * save. The no-arg form works on the whole Usuario hierarchy and also holds the queries used by
 * device sync, access validation and card checks. Each public method gets the EntityManager and
 * closes it in finally. Sync queries rethrow failures, while the lookups log them and return null,
 * false or -1.
 */
public class UsuarioDAO<T extends Usuario> extends BaseDAO<T> {

    /**
     * Read for the PREFIXAR_SENHA flag each time a password is turned into a card code or checked
     * for existence.
     */
    private ConfiguracaoDAO configDAO = new ConfiguracaoDAO();
    /**
     * Loads an apartment by id for password prefixing, and supplies apartment data and
     * parking-space updates during validation.
     */
    private ApartamentoDAO apartamentoDAO = new ApartamentoDAO();
    private static final Logger logger = Logger.getLogger(UsuarioDAO.class.getName());
    private PontoAcessoDAO usuarioHelper = new PontoAcessoDAO();
    /**
     * Used only for tipo K users, in buscarValidacaoPorId.
     */
    private TipoVeiculoDAO tipoVeiculoDao = new TipoVeiculoDAO();

    public UsuarioDAO(Class<T> t) {
        super(t);
    }

    /**
     * Works on the Usuario base entity, so queries see every subclass. obterTipoUsuario then reads
     * Usuario's own DiscriminatorValue and falls back to U.
     */
    @SuppressWarnings("unchecked")
    public UsuarioDAO() {
        this((Class<T>) Usuario.class);
    }

    /**
     * Prepares and saves a new user with its dependents, vehicles and fingerprints. The order is:
     * link fingerprints, set each dependent's and vehicle's parent and code, set the user's own
     * code, tag the tipo, and persist. Provisional codes are then replaced using the new ids,
     * followed by at most one update. That follow-up goes through super.update, so the overridden
     * update does not rerun this preparation.
     */
    public T inserirUsuario(T u) {

        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            id.setUsuario(u);
        }

        //considerando os usuários dependentes, após definidos pais e códigos de cartões
        for (Usuario us : u.getUsuariosadicionais()) {

            // A dependent flagged deleted is kept but made inactive, so it no longer passes the
            // ativo filters used by the lookups and by sync.
            if (us.isDeletado()) {
                us.setAtivo(false);
            }

            // The parent is set before the code because definirCodigoCartao prefixes a dependent's
            // password with the parent's apartment.
            us.setUsuariopai(u);
            definirCodigoCartao(us);
        }

        //considerando os veículos dos dependentes, após definidos pais e códigos de cartões
        for (Veiculo v : u.getVeiculosUsuario()) {

            if (v.isDeletado()) {
                v.setAtivo(false);
            }

            v.setUsuariopai(u);
            definirCodigoCartao(v);
        }

        // Evaluated before persisting. True means the user received the provisional code and needs
        // one derived from its id.
        boolean deveGerarCodigoCartao = definirCodigoCartao(u);
        // Panic fingerprint codes are also derived from the user id, so they can only be generated
        // once the user is persisted.
        boolean deveGerarCodigoBiometria = possuiImpressaoPanico(u);

        // The stored tipo comes from the DAO's model class, not from the object passed in.
        u.setTipo(obterTipoUsuario());

        // persiste primeiro para obter o id usado na geração dos códigos
        u = super.novo(u);
        // Dependents and vehicles that received ids in the save can now have their provisional
        // codes replaced. A null result skips this step.
        boolean deveGerarCodigosAdicionais = u != null && substituirCodigosProvisorios(u);

        if (deveGerarCodigoCartao) {
            u.setCodigocartao(gerarCodigoCartaoPorId(u.getId()));
        }

        if (deveGerarCodigoBiometria) {
            gerarCodigosBiometria(u);
        }

        // A single extra update covers all three kinds of change. When none applied, the persisted
        // instance is returned as it is.
        if (deveGerarCodigoBiometria || deveGerarCodigoCartao || deveGerarCodigosAdicionais) {
            u = super.update(u);
        }

        return u;

    }

    /**
     * The id already exists, so derived codes are set before the update. Dependents and vehicles
     * added here get theirs after it, in a second update.
     */
    public T atualizarUsuario(T u) {

        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            id.setUsuario(u);
        }

        // Dependents and vehicles get their parent link and a freshly derived code on every save,
        // so a changed password or display code takes effect here.
        for (Usuario us : u.getUsuariosadicionais()) {
            us.setUsuariopai(u);
            definirCodigoCartao(us);
        }

        for (Veiculo v : u.getVeiculosUsuario()) {
            v.setUsuariopai(u);
            definirCodigoCartao(v);
        }
        substituirCodigosProvisorios(u);

        // The id is already known, so the provisional code is replaced at once. Example: a user
        // with id 5 and neither a display code nor a password gets 50331653.
        if (definirCodigoCartao(u)) {
            u.setCodigocartao(gerarCodigoCartaoPorId(u.getId()));
        }

        // Runs on every save while a panic fingerprint exists, so newly added panic fingerprints
        // also receive the code, and all of them share it.
        if (possuiImpressaoPanico(u)) {
            gerarCodigosBiometria(u);
        }

        T atualizado = super.update(u);
        // The update may assign ids to newly added dependents and vehicles. Their provisional
        // codes are then replaced and saved by a second update.
        if (atualizado != null && substituirCodigosProvisorios(atualizado)) {
            atualizado = super.update(atualizado);
        }
        return atualizado;
    }

    /**
     * Profiles are removed in their own committed transaction before the row is deleted. Failures
     * are logged and rethrown.
     */
    @Override
    public void delete(long id) {

        try {

            // removerPerfis logs and swallows its own errors, so the user row is still deleted
            // even when removing the profiles failed.
            removerPerfis(id);

            super.delete(id);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao remover registro.", e);
            // Runtime exceptions are rethrown unchanged; checked exceptions are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the code stored in codigocartao and reports whether one must still be derived from the
     * id. A non-empty display code wins and is converted with CodigoCartaoHelper.convert.
     * Otherwise a non-empty password is converted with converterSenha, after an apartment prefix
     * when PREFIXAR_SENHA is on. Otherwise the provisional code is set and true is returned, which
     * is the only case that returns true.
     */
    public boolean definirCodigoCartao(Usuario u) {
        // definir código de cartão ou calcular após o persistir

        boolean deveGerarCodigoCartao = false;

        if (u.getCodigocartaoexibicao() != null && !u.getCodigocartaoexibicao().isEmpty()) {
            u.setCodigocartao(CodigoCartaoHelper.convert(u.getCodigocartaoexibicao()));
        } else {

            if (u.getSenha() != null && !u.getSenha().isEmpty()) {
                String senha = u.getSenha();

                //Caso as configurações estejam ativas, deve considerar o usuario_pai (caso usuario seja dependente/secundario)
                //ou o usuario atual
                if (configDAO.obterValorBooleano("PREFIXAR_SENHA")) {

                    // A top-level user is prefixed with its own apartment, while dependents and
                    // vehicles use their parent's. Every code of one household therefore shares
                    // the same prefix.
                    if (u.getUsuariopai() == null) {
                        if ((u.getApartamento() != null && u.getApartamento().getNumero() != null) || u.getIdApartamento() != null) {

                            Apartamento apartamento = u.getApartamento();

                            // The object may carry only the apartment id, so the apartment is
                            // loaded to read its number.
                            if (apartamento == null) {
                                apartamento = apartamentoDAO.localizarPorId(u.getIdApartamento());
                            }

                            senha = prefixarSenhaComApartamento(senha, apartamento);
                        }
                    } else {
                        Usuario upai = u.getUsuariopai();
                        if ((upai.getApartamento() != null && upai.getApartamento() != null) || upai.getIdApartamento() != null) {

                            Apartamento apartamento = upai.getApartamento();

                            if (apartamento == null) {
                                apartamento = apartamentoDAO.localizarPorId(upai.getIdApartamento());
                            }

                            senha = prefixarSenhaComApartamento(senha, apartamento);
                        }
                    }

                }

                // Passwords and cards end up in the same codigocartao column, which is why the
                // existence checks compare both against it.
                u.setCodigocartao(CodigoCartaoHelper.converterSenha(senha));
            } else {
                // código provisório, substituído pelo gerado a partir do id
                u.setCodigocartao("0000000009");
                deveGerarCodigoCartao = true;
            }
        }

        return deveGerarCodigoCartao;

    }

    /**
     * True when at least one of the user's fingerprints is flagged panic. An empty fingerprint
     * list gives false.
     */
    private boolean possuiImpressaoPanico(Usuario u) {
        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            if (id.getPanico()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the provisional code with the id-based one on dependents and vehicles that already
     * have an id; those without one are left for a later pass. The return value tells callers
     * whether another update is needed.
     */
    private boolean substituirCodigosProvisorios(Usuario u) {
        List<Usuario> vinculados = new ArrayList<>();
        vinculados.addAll(u.getUsuariosadicionais());
        vinculados.addAll(u.getVeiculosUsuario());
        boolean substituiu = false;
        for (Usuario us : vinculados) {
            if (us.getId() != null && "0000000009".equals(us.getCodigocartao())) {
                us.setCodigocartao(gerarCodigoCartaoPorId(us.getId()));
                substituiu = true;
            }
        }
        return substituiu;
    }

    /**
     * Every panic fingerprint gets the same code, derived from the owner's id rather than from the
     * fingerprint's. Non-panic fingerprints keep their codes.
     */
    private void gerarCodigosBiometria(Usuario u) {
        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            if (id.getPanico()) {
                id.setCodigoCartao(gerarCodigoBiometriaPorId(u.getId()));
            }
        }
    }

    /**
     * Prepends the apartment number and keeps at most 12 characters. Number 1203 with password
     * 987654321 gives 1203987654321, which is 13 characters and is cut to 120398765432. Number 12
     * with password 3456 gives 123456. A null number leaves the password unchanged.
     */
    private String prefixarSenhaComApartamento(String senha, Apartamento ap) {

        if (ap.getNumero() != null) {
            String senhaComposta = ap.getNumero() + senha;

            if (senhaComposta.length() > 12) {
                senha = senhaComposta.substring(0, 12);
            } else {
                senha = ap.getNumero() + senha;
            }
        }
        return senha;
    }

    /**
     * Keeps the low 24 bits of the id, sets the bits of 0x3000000 and returns the result as a
     * decimal string. Example: id 5 gives 50331653. Ids 5 and 16777221 differ only above those 24
     * bits and give the same code.
     */
    private String gerarCodigoCartaoPorId(long id) {
        return Long.toString((id & 0xffffff) | 0x3000000);
    }

    /**
     * Same scheme with 0x2000000, so id 5 gives 33554437. The bit 0x1000000 differs between the
     * two schemes, so a code from this method never equals one from gerarCodigoCartaoPorId.
     */
    private String gerarCodigoBiometriaPorId(long id) {
        return Long.toString((id & 0xffffff) | 0x2000000);
    }

    /**
     * Reads the DiscriminatorValue annotation of the DAO's model class; without the annotation the
     * tipo is U.
     */
    private String obterTipoUsuario() {
        DiscriminatorValue dv = modelClass.getAnnotation(DiscriminatorValue.class);
        if (dv != null) {
            return dv.value();
        }
        return "U";
    }

    /**
     * CPF uniqueness is the only check this class applies through the validate hook.
     */
    @Override
    protected void validate(T model) {
        validarCpfUnico(model);
    }

    /**
     * Routing update through atualizarUsuario gives every caller the derived codes. Code inside
     * this class calls super.update so that it does not come back here.
     */
    @Override
    public T update(T model) {
        return atualizarUsuario(model);
    }

    @Override
    public T novo(T model) {
        return inserirUsuario(model);
    }

    /**
     * A null or blank CPF skips the check. A null result from localizarPorCpf, which signals a
     * failed query, also lets the save through. The exception carries no violation set, only a
     * message naming the holder.
     */
    protected void validarCpfUnico(T model) {
        if (model.getCpf() != null && !model.getCpf().trim().isEmpty()) {
            RetornoExistenciaDTO retorno = localizarPorCpf(model);
            if (retorno != null && retorno.isExiste()) {
                throw new ConstraintViolationException("O CPF informado já está cadastrado no sistema para " + retorno.getNome(), null);
            }
        }
    }

    /**
     * Searches non-deleted users of any subclass with the same CPF, ignoring the user's own id so
     * that editing a user does not clash with itself. Returns null on query failure.
     */
    public RetornoExistenciaDTO localizarPorCpf(Usuario u) {
        EntityManager em = getEntityManager();

        try {
            String cpf = u.getCpf();
            Long ignorarId = u.getId();

            String temp = "select user from Usuario user where (user.cpf=:cpf) and (user.deletado=false)";

            Query q = em.createQuery(temp);

            q.setParameter("cpf", cpf);

            List<Usuario> usuarios = q.getResultList();

            return verificarExistencia(usuarios, null, ignorarId);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao localizar o usuário com cpf: " + u.getCpf(), e);
        } finally {
            closeEntityManager();
        }

        return null;
    }

    /**
     * Takes the first match and replaces it with its parent when it has one, then ignores it if
     * that is the user being edited. Example: editing user 10 whose dependent 11 already holds the
     * card gives match 11, resolved to 10, which equals ignorarId, so naoExiste is returned. With
     * ignorarId null, any match means the code exists.
     */
    protected RetornoExistenciaDTO verificarExistencia(List<Usuario> usuarios, String codigocartao, Long ignorarId) {

        if (usuarios != null && usuarios.size() > 0) {
            // Aunque existan más de uno, la imagen y el nombre deben ser del principal
            Usuario usuario = usuarios.get(0);
            if (usuario.getUsuariopai() != null) {
                usuario = usuario.getUsuariopai();
            }

            if (ignorarId == null) {
                return RetornoExistenciaDTO.existe(usuario, codigocartao);
            }
            if (!usuario.getId().equals(ignorarId)) {
                return RetornoExistenciaDTO.existe(usuario, codigocartao);
            }
        }

        return RetornoExistenciaDTO.naoExiste();
    }

    /**
     * Deletes the user's rows in the usuario_perfil_acesso table with native SQL, in its own
     * transaction that commits before the user row is removed. Failures are rolled back and only
     * logged.
     */
    private void removerPerfis(Long id) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();

            String query = "delete from usuario_perfil_acesso where id_usuario=:id";
            int result = em.createNativeQuery(query).setParameter("id", id).executeUpdate();

            em.getTransaction().commit();

            if (result > 0) {
                logger.log(Level.INFO, result + " perfis removidos.");
            } else {
                logger.log(Level.INFO, "Usuário sem perfis a serem removidos.");
            }
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            logger.log(Level.SEVERE, "Falha ao remover perfis do usuário.", e);
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Builds a device's sync list from four queries over top-level, active, non-deleted users
     * marked to sync. The first two run once per device access point, for profiles held by the
     * user and profiles held by its active apartment. Each of them yields one DTO per matching
     * profile item, with its time table and point. The last two collect users holding an
     * all-points profile and expand them over the device's active points. No distinct is applied,
     * so a user reached through several profiles or items appears more than once. Any failure is
     * rethrown.
     */
    public List<UsuarioSincronizacaoDTO> buscarUsuariosSincronizacao(Dispositivo dispositivo) {
        EntityManager em = getEntityManager();
        List<UsuarioSincronizacaoDTO> resultados = null;
        try {
            //Retorna usuarios independentes e de apartamento que tem perfil nos seus pontos
            String userConstructor = " new renvivik.controleacesso.dto.UsuarioSincronizacaoDTO( user.id, user.codigocartao, user.senha, user.dataexpiracao, user.master, user.numerovagas,  user.numerovagasatual, user.antipassback, user.impressoesdigitais.size, user.usuariosadicionais.size, itens.tabelahorario, ponto) ";
            String query = "select " + userConstructor
                    + " from Usuario user "
                    + "join user.perfis perfis "
                    + "join perfis.itensperfilacesso itens "
                    + "join itens.pontoacesso ponto "
                    + "where (ponto.id=:id) "
                    + "and (user.ativo=TRUE) and (user.deletado=false) "
                    + "and (user.sincronizar=TRUE) and (user.usuariopai is null) "
                    + "and (user.tipo != 'V') and (user.tipo != 'C')";
            Query q = em.createQuery(query);
            // The same query is rerun for each point. The first result list becomes the
            // accumulator, and later results are appended to it.
            for (PontoAcesso p : dispositivo.getPontos()) {
                q.setParameter("id", p.getId());
                if (resultados != null) {
                    for (Object u : q.getResultList()) {
                        resultados.add((UsuarioSincronizacaoDTO) u);
                    }
                } else {
                    resultados = q.getResultList();
                }
            }

            // Apartment-based access is limited to tipos M, K, F and A, and the apartment itself
            // must be active.
            query = "select " + userConstructor
                    + " from Usuario user "
                    + "join user.apartamento.perfis perfis "
                    + "join perfis.itensperfilacesso itens "
                    + "join itens.pontoacesso ponto "
                    + "where (ponto.id=:id) "
                    + "and (user.ativo=TRUE) and (user.deletado=false) "
                    + "and (user.apartamento.ativo=TRUE) "
                    + "and (user.sincronizar=TRUE) and (user.usuariopai is null) "
                    + "and (user.tipo = 'M' OR user.tipo = 'K' OR user.tipo = 'F' OR user.tipo = 'A')";
            q = em.createQuery(query);
            for (PontoAcesso p : dispositivo.getPontos()) {
                q.setParameter("id", p.getId());
                if (resultados != null) {
                    for (Object u : q.getResultList()) {
                        resultados.add((UsuarioSincronizacaoDTO) u);
                    }
                } else {
                    resultados = q.getResultList();
                }
            }

            // This constructor sets no time table or point; adicionarUsuariosTodosPontos fills
            // both for each point.
            String userConstructor2 = " new renvivik.controleacesso.dto.UsuarioSincronizacaoDTO( user.id, user.codigocartao, user.senha, user.dataexpiracao, user.master, user.numerovagas,  user.numerovagasatual, user.antipassback, user.impressoesdigitais.size, user.usuariosadicionais.size) ";
            query = "select " + userConstructor2
                    + " from Usuario user "
                    + "join user.apartamento.perfis perfis "
                    + "where perfis.especialTodosPontos=true "
                    + "and (user.ativo=TRUE) and (user.deletado=false) "
                    + "and (user.apartamento.ativo=TRUE) "
                    + "and (user.sincronizar=TRUE) and (user.usuariopai is null) "
                    + "and (user.tipo != 'V') and (user.tipo != 'C')";

            q = em.createQuery(query);
            List<UsuarioSincronizacaoDTO> usuariosAvulsosComPerfilTodosOsPontos = q.getResultList();
            // Users whose apartment holds an all-points profile are added for every active point
            // of the device.
            adicionarUsuariosTodosPontos(dispositivo, resultados, usuariosAvulsosComPerfilTodosOsPontos);

            query = "select " + userConstructor2
                    + " from Usuario user "
                    + "join user.perfis p "
                    + "where p.especialTodosPontos=true "
                    + "and (user.ativo=TRUE) and (user.deletado=false) "
                    + "and (user.sincronizar=TRUE) and (user.usuariopai is null) "
                    + "and (user.tipo != 'V') and (user.tipo != 'C')";

            q = em.createQuery(query);
            List<UsuarioSincronizacaoDTO> usuarioComPerfilTodosOsPontos = q.getResultList();
            // Users holding an all-points profile themselves. A user who also matched the
            // apartment query is added twice per point.
            adicionarUsuariosTodosPontos(dispositivo, resultados, usuarioComPerfilTodosOsPontos);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao localizar usuários", e);
            throw new RuntimeException(e);
        } finally {
            closeEntityManager();
        }
        return resultados;
    }

    // Replica cada usuario para todos os pontos ativos do dispositivo, com tabela de horario de tempo integral
    private void adicionarUsuariosTodosPontos(Dispositivo dispositivo, List<UsuarioSincronizacaoDTO> resultados, List<UsuarioSincronizacaoDTO> usuarios) {
        // Example: 2 users and a device with 3 points, 1 of them inactive, add 4 entries. The same
        // DTO is modified for each point and cloned afterwards, so each added entry keeps its own
        // point.
        if (usuarios.size() > 0) {
            List<PontoAcesso> pontos = new ArrayList<>();
            for (PontoAcesso p : dispositivo.getPontos()) {
                if (p.isAtivo()) {
                    pontos.add(p);
                }
            }
            // Created once and set on each DTO before it is cloned.
            TabelaHorario tabelaTempoTodo = TabelaHorario.criarTabelaEspecialTempoTodo();
            for (UsuarioSincronizacaoDTO usuario : usuarios) {
                for (PontoAcesso ponto : pontos) {
                    usuario.setPonto(ponto);
                    usuario.setTabelahorario(tabelaTempoTodo);
                    resultados.add(usuario.clone());
                }
            }
        }
    }

    /**
     * Fingerprints of one user with their code, panic flag and template, for device sync. Failures
     * are rethrown.
     */
    public List<UsuarioSincronizacaoFingerprintDTO> buscarDigitais(long id) {
        EntityManager em = getEntityManager();
        List<UsuarioSincronizacaoFingerprintDTO> resultados = null;
        try {
            String query = "select new renvivik.controleacesso.dto.UsuarioSincronizacaoFingerprintDTO(fp.id, fp.codigoCartao, fp.panico, fp.template) from ImpressaoDigital fp where (fp.usuario.id=:id) ";
            Query q = em.createQuery(query);
            q.setParameter("id", id);
            resultados = q.getResultList();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao obter digitais", e);
            throw new RuntimeException(e);
        } finally {
            closeEntityManager();
        }
        return resultados;
    }

    /**
     * Returns only the id and card code of the active, non-deleted, synced users, vehicles
     * included, whose parent is the given id. Failures are rethrown.
     */
    public List<UsuarioSincronizacaoDTO> buscarUsuariosFilhos(long id) {
        EntityManager em = getEntityManager();
        List<UsuarioSincronizacaoDTO> resultados = null;
        try {
            String query = "select new renvivik.controleacesso.dto.UsuarioSincronizacaoDTO(user.id, user.codigocartao) "
                    + "from Usuario user where (user.ativo=TRUE) and (user.deletado=false) "
                    + "and (user.sincronizar=TRUE) and (user.usuariopai.id=:id) ";
            Query q = em.createQuery(query);
            q.setParameter("id", id);
            resultados = q.getResultList();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao obter digitais", e);
            throw new RuntimeException(e);
        } finally {
            closeEntityManager();
        }
        return resultados;
    }

    /**
     * Resolves a stored card code to one non-deleted user, using the Hibernate query-cache hint.
     * Exactly one match is returned; several matches are logged as severe and give null, as does a
     * failure. A dependent whose parent has tipo C is replaced by that parent, while other
     * dependents are returned as themselves.
     */
    public Usuario buscarUsuarioPorCartao(String codigocartao, boolean incluirinativos) {
        EntityManager em = getEntityManager();
        Usuario resultado = null;
        try {
            String temp = null;
            if (incluirinativos) {
                temp = "select user from Usuario user where (user.codigocartao=:codigocartao) and (user.deletado=false)";
            } else {
                temp = "select user from Usuario user where (user.codigocartao=:codigocartao) and (user.ativo=true) and (user.deletado=false)";
            }
            Query q = em.createQuery(temp);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            q.setParameter("codigocartao", codigocartao);
            List<Usuario> usuarios = q.getResultList();
            if (usuarios != null && usuarios.size() > 0) {
                if (usuarios.size() == 1) {
                    resultado = usuarios.get(0);
                }
                if (usuarios.size() > 1) {
                    logger.log(Level.SEVERE, "Mais de um usuário possuem o codigo de cartão: " + codigocartao);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para cartao: " + codigocartao);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        if (resultado != null && resultado.getUsuariopai() != null) {
            // Quando o usuario pai e do tipo 'C', retorna o proprio pai
            if (resultado.getUsuariopai().getTipo().equals("C")) {
                return resultado.getUsuariopai();
            }
        }
        return resultado;
    }

    /**
     * Users of tipo U and M that are not deleted, ordered by name. Returns null on failure.
     */
    public List<Usuario> listarUsuariosEMoradores() {
        EntityManager em = getEntityManager();
        try {
            String temp = "select user from Usuario user where (user.tipo='U' or user.tipo='M') and (user.deletado=false) order by user.nome";
            Query q = em.createQuery(temp);
            return q.getResultList();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao listar usuários e moradores", e);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Converts a display card code to its stored form before the check. See
     * consultarExistenciaCartao for the null and failure cases.
     */
    public RetornoExistenciaDTO verificarExistenciaCartao(String cartao, Long ignorarId) {
        return consultarExistenciaCartao(CodigoCartaoHelper.convert(cartao), ignorarId);
    }

    /**
     * Passwords are converted into the same code space as cards and looked up in codigocartao, so
     * a password collides with any card or password stored under that code. Under PREFIXAR_SENHA
     * the password is first prefixed, as definirCodigoCartao does, with the apartment of the user
     * ignorarId names. A null or empty password counts as not existing.
     */
    public RetornoExistenciaDTO verificarExistenciaSenha(String password, Long ignorarId) {
        if (password != null && StringUtils.isNotEmpty(password)) {
            // The owner is loaded only when an id is given and PREFIXAR_SENHA is on. A user
            // without an id is checked with the bare password.
            Usuario dono = ignorarId != null && configDAO.obterValorBooleano("PREFIXAR_SENHA") ? localizarPorId(ignorarId) : null;
            if (dono != null && dono.getApartamento() != null) {
                password = prefixarSenhaComApartamento(password, dono.getApartamento());
            }
            return consultarExistenciaCartao(CodigoCartaoHelper.converterSenha(password), ignorarId);
        } else {
            return RetornoExistenciaDTO.naoExiste();
        }
    }

    /**
     * A null or empty code is reported as not existing without running a query. A query failure
     * returns null, which the validations in this class treat as not existing.
     */
    private RetornoExistenciaDTO consultarExistenciaCartao(String codigocartao, Long ignorarId) {
        EntityManager em = getEntityManager();
        if (codigocartao == null || codigocartao.length() == 0) {
            return RetornoExistenciaDTO.naoExiste();
        }
        try {
            List<Usuario> usuarios;
            String temp = "select user from Usuario user where (user.codigocartao=:codigocartao) and (user.deletado=false)";
            Query q = em.createQuery(temp);
            q.setParameter("codigocartao", codigocartao);
            usuarios = q.getResultList();
            return verificarExistencia(usuarios, codigocartao, ignorarId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao localizar o usuário: " + codigocartao, e);
            return null;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Profiles assigned to the user directly, not through an apartment. Returns null on failure.
     */
    public List<PerfilAcesso> buscarPerfis(Long id) {
        EntityManager em = getEntityManager();
        List<PerfilAcesso> resultado = null;
        try {
            String temp = "select p from Usuario user join user.perfis p where (user.id=:id)";
            Query q = em.createQuery(temp);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            q.setParameter("id", id);
            resultado = q.getResultList();
        } catch (Exception e) {
            logger.log(Level.FINE, "Perfil não encontrado para o usuario: " + id);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * The user's parking-space group. No group or several groups give null, logged only at FINE.
     */
    public GrupoVagas buscarGrupoVagas(Long id) {
        EntityManager em = getEntityManager();
        GrupoVagas resultado = null;
        try {
            String temp = "select gv from Usuario user join user.grupovagas gv where (user.id=:id)";
            Query q = em.createQuery(temp);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            q.setParameter("id", id);
            resultado = (GrupoVagas) q.getSingleResult();
        } catch (Exception e) {
            logger.log(Level.FINE, "Grupo vagas não encontrado para o usuario: " + id);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Notices attached to the user. Returns null on failure.
     */
    public List<UsuarioAviso> buscarAvisos(Long id) {
        EntityManager em = getEntityManager();
        List<UsuarioAviso> resultado = null;
        try {
            String temp = "select av from Usuario user join user.avisos av where (user.id=:id)";
            Query q = em.createQuery(temp);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            q.setParameter("id", id);
            resultado = q.getResultList();
        } catch (Exception e) {
            logger.log(Level.FINE, "Aviso não encontrado para o usuario: " + id);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Looks the stored code up among users first, taking the first match, and then among
     * fingerprint codes. A dependent gets its parent's full validation DTO attached instead of its
     * own profiles. A top-level user gets its profiles, parking group and apartment. Any failure
     * gives null.
     */
    public UsuarioValidacaoDTO buscarValidacaoPorCartao(String codigocartao, boolean incluirinativos) {
        EntityManager em = getEntityManager();
        UsuarioValidacaoDTO resultado = null;
        try {
            String temp;
            if (incluirinativos) {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "user.id, user.nome, user.nascimento, user.dataexpiracao, user.tipo, user.ativo, user.master, user.panico, user.codigocartao, user.senha, "
                        + "user.idUsuarioPai, user.idApartamento, user.numerovagas, user.numerovagasatual, user.permiteExcederVagas, user.tipoVeiculo, user.entradaComoVisitante) "
                        + "from Usuario user where (user.codigocartao=:codigocartao) and (user.deletado=false)";
            } else {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "user.id, user.nome, user.nascimento, user.dataexpiracao, user.tipo, user.ativo, user.master, user.panico, user.codigocartao, user.senha, "
                        + "user.idUsuarioPai, user.idApartamento, user.numerovagas, user.numerovagasatual, user.permiteExcederVagas, user.tipoVeiculo, user.entradaComoVisitante) "
                        + "from Usuario user where (user.codigocartao=:codigocartao) and (user.ativo=true) and (user.deletado=false)";
            }
            Query q = em.createQuery(temp);
            q.setParameter("codigocartao", codigocartao);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            List<UsuarioValidacaoDTO> retorno = q.getResultList();
            // No user holds the code, so it may be a panic fingerprint code. The same
            // EntityManager is passed, so the fallback does not open a new one.
            if (retorno.isEmpty()) {
                resultado = buscarValidacaoPorDigital(em, codigocartao, incluirinativos);
            } else {
                resultado = retorno.get(0);
            }

            if (resultado != null) {
                // Dependents carry no profiles of their own here; access is judged from the
                // parent, loaded by id.
                if (resultado.getIdUsuarioPai() != null) {
                    UsuarioValidacaoDTO pai = buscarValidacaoPorId(resultado.getIdUsuarioPai());
                    resultado.setUsuarioPai(pai);
                } else {
                    resultado.setPerfis(buscarPerfis(resultado.getId()));
                    resultado.setGrupovagas(buscarGrupoVagas(resultado.getId()));
                    resultado.setApartamento(apartamentoDAO.buscarApartamento(resultado.getIdApartamento()));
                }
            }

        } catch (Exception e) {
            logger.log(Level.FINE, "Falha ao localizar o cartão: " + codigocartao);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Same flow as buscarValidacaoPorCartao, but a user match requires a password that is set and
     * not empty. The fingerprint fallback does not apply that filter.
     */
    public UsuarioValidacaoDTO buscarValidacaoComSenha(String codigocartao, boolean incluirinativos) {
        EntityManager em = getEntityManager();
        UsuarioValidacaoDTO resultado = null;
        try {
            String temp;
            if (incluirinativos) {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "user.id, user.nome, user.nascimento, user.dataexpiracao, user.tipo, user.ativo, user.master, user.panico, user.codigocartao, user.senha, "
                        + "user.idUsuarioPai, user.idApartamento, user.numerovagas, user.numerovagasatual, user.permiteExcederVagas, user.tipoVeiculo, user.entradaComoVisitante) "
                        + "from Usuario user where (user.codigocartao=:codigocartao) and (user.senha<>'') and (user.deletado=false)";
            } else {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "user.id, user.nome, user.nascimento, user.dataexpiracao, user.tipo, user.ativo, user.master, user.panico, user.codigocartao, user.senha, "
                        + "user.idUsuarioPai, user.idApartamento, user.numerovagas, user.numerovagasatual, user.permiteExcederVagas, user.tipoVeiculo, user.entradaComoVisitante) "
                        + "from Usuario user where (user.codigocartao=:codigocartao) and (user.ativo=true) and (user.senha<>'') and (user.deletado=false)";
            }
            Query q = em.createQuery(temp);
            q.setParameter("codigocartao", codigocartao);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            List<UsuarioValidacaoDTO> retorno = q.getResultList();
            if (retorno.isEmpty()) {
                resultado = buscarValidacaoPorDigital(em, codigocartao, incluirinativos);
            } else {
                resultado = retorno.get(0);
            }

            if (resultado != null) {
                if (resultado.getIdUsuarioPai() != null) {
                    UsuarioValidacaoDTO pai = buscarValidacaoPorId(resultado.getIdUsuarioPai());
                    resultado.setUsuarioPai(pai);
                } else {
                    resultado.setPerfis(buscarPerfis(resultado.getId()));
                    resultado.setGrupovagas(buscarGrupoVagas(resultado.getId()));
                    resultado.setApartamento(apartamentoDAO.buscarApartamento(resultado.getIdApartamento()));
                }
            }

        } catch (Exception e) {
            logger.log(Level.FINE, "Falha ao localizar o cartão: " + codigocartao);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Matches the code against fingerprint codes and builds the DTO from the fingerprint's owner.
     * panico is taken from the fingerprint, so a panic fingerprint marks the access as panic. Uses
     * the caller's EntityManager and leaves closing it to the caller. No match or several matches
     * give null.
     */
    private UsuarioValidacaoDTO buscarValidacaoPorDigital(EntityManager em, String codigocartao, boolean incluirinativos) {
        UsuarioValidacaoDTO resultado;
        try {
            String temp;
            if (incluirinativos) {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "fp.usuario.id, fp.usuario.nome, fp.usuario.nascimento, fp.usuario.dataexpiracao, fp.usuario.tipo, fp.usuario.ativo, fp.usuario.master, fp.panico, fp.usuario.codigocartao, fp.usuario.senha,"
                        + "fp.usuario.idUsuarioPai, fp.usuario.idApartamento, fp.usuario.numerovagas, fp.usuario.numerovagasatual, fp.usuario.permiteExcederVagas, fp.usuario.tipoVeiculo, fp.usuario.entradaComoVisitante) "
                        + "from ImpressaoDigital fp where (fp.codigoCartao=:codigocartao) and (fp.usuario.deletado=false)";
            } else {
                temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                        + "fp.usuario.id, fp.usuario.nome, fp.usuario.nascimento, fp.usuario.dataexpiracao, fp.usuario.tipo, fp.usuario.ativo, fp.usuario.master, fp.panico, fp.usuario.codigocartao, fp.usuario.senha,"
                        + "fp.usuario.idUsuarioPai, fp.usuario.idApartamento, fp.usuario.numerovagas, fp.usuario.numerovagasatual, fp.usuario.permiteExcederVagas, fp.usuario.tipoVeiculo, fp.usuario.entradaComoVisitante) "
                        + "from ImpressaoDigital fp where (fp.codigoCartao=:codigocartao) and (fp.usuario.ativo=true) and (fp.usuario.deletado=false)";
            }
            Query q = em.createQuery(temp);
            q.setParameter("codigocartao", codigocartao);
            q.setHint("org.hibernate.cacheable", Boolean.TRUE);
            resultado = (UsuarioValidacaoDTO) q.getSingleResult();
        } catch (Exception e) {
            logger.log(Level.FINE, "FP panico não encontrado para cartao: " + codigocartao);
            resultado = null;
        }
        return resultado;
    }

    /**
     * Loads one user by id with profiles, parking group and apartment; validation uses it for a
     * dependent's parent. A missing id or any failure gives null.
     */
    public UsuarioValidacaoDTO buscarValidacaoPorId(Long id) {
        EntityManager em = getEntityManager();
        UsuarioValidacaoDTO resultado = null;
        try {
            String temp = "select new renvivik.controleacesso.dto.UsuarioValidacaoDTO( "
                    + "user.id, user.nome, user.nascimento, user.dataexpiracao, user.tipo, user.ativo, user.master, user.panico, user.codigocartao, user.senha,"
                    + "user.idUsuarioPai, user.idApartamento, user.numerovagas, user.numerovagasatual, user.permiteExcederVagas, user.tipoVeiculo, user.entradaComoVisitante) "
                    + "from Usuario user where (user.id=:id)";
            Query q = em.createQuery(temp);
            q.setParameter("id", id);
            resultado = (UsuarioValidacaoDTO) q.getSingleResult();

            // Tipo K users also get their vehicle type, looked up by their own id.
            if (resultado.getTipo().equals("K")) {
                resultado.setTipoVeiculo(tipoVeiculoDao.buscarTipoVeiculo(resultado.getId()));
            }
            resultado.setPerfis(buscarPerfis(resultado.getId()));
            resultado.setGrupovagas(buscarGrupoVagas(resultado.getId()));
            resultado.setApartamento(apartamentoDAO.buscarApartamento(resultado.getIdApartamento()));

        } catch (Exception e) {
            logger.log(Level.FINE, "Usuario nao encontrado para id: " + id);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Sets the user inactive in its own transaction. Only when a row changed are its antipassback
     * states removed, in a second transaction after the commit. Returns false when no row matched
     * or the update failed.
     */
    public boolean desativarUsuario(Long idUsuario) {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            String temp = "update Usuario u set ativo=false where u.id=:id";
            Query q = em.createQuery(temp);
            q.setParameter("id", idUsuario);
            boolean ok = q.executeUpdate() > 0;
            transaction.commit();
            if (ok) {
                removerAntipassbackStatus(idUsuario);
            }
            return ok;
        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para cartao: " + idUsuario);
            transaction.rollback();
        } finally {
            closeEntityManager();
        }
        return false;
    }

    /**
     * Deletes the antipassback states held by the user. Returns how many were removed, 0 when
     * there were none, and -1 on failure after rolling back.
     */
    public int removerAntipassbackStatus(Long idUsuario) {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            String temp = "delete from AntipassbackStatus aps where aps.usuario.id = :id";
            Query q = em.createQuery(temp);
            q.setParameter("id", idUsuario);
            int count = q.executeUpdate();
            transaction.commit();
            if (count > 0) {
                logger.log(Level.INFO, "Foram removidos " + count + " estados de antipassback do usuario " + idUsuario);
            }
            return count;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao remover antipassback status inativo", e);
            transaction.rollback();
        } finally {
            closeEntityManager();
        }
        return -1;
    }

    /**
     * Stores the new count on the DTO, then persists it on the apartment when the user has one,
     * passing whether the vehicle type is motorcycle. Otherwise it persists the count on the user
     * row. Returns whether the row was updated.
     */
    public boolean atualizarVagas(UsuarioValidacaoDTO usuario, Integer contagemDeVagas) {
        usuario.setNumerovagasatual(contagemDeVagas);
        if (usuario.possuiApartamento()) {
            return apartamentoDAO.atualizarVagasApartamento(usuario.getApartamento().getId(), contagemDeVagas, usuario.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA);
        } else {
            return atualizarVagasUsuario(usuario.getId(), contagemDeVagas);
        }
    }

    /**
     * Returns false when no row matches the id or the update fails.
     */
    private boolean atualizarVagasUsuario(Long idUsuario, Integer contagemDeVagas) {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            String temp = "update Usuario u set u.numerovagasatual=:vagas where u.id=:id";
            Query q = em.createQuery(temp);
            q.setParameter("id", idUsuario);
            q.setParameter("vagas", contagemDeVagas);
            boolean ok = q.executeUpdate() > 0;
            transaction.commit();
            return ok;
        } catch (Exception e) {
            transaction.rollback();
            logger.log(Level.SEVERE, "Usuario nao encontrado: " + idUsuario, e);
            return false;
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Checks within one user form that no non-deleted dependent or vehicle repeats the main user's
     * display card or password, or one already used by an earlier dependent or vehicle. Blank
     * values are ignored and comparison is exact. Scanning stops at the first duplicate, and a
     * card duplicate is reported before a password one. Example: main card 123 and a dependent
     * with card 123 throw 'Cartões duplicados no usuário: 123'.
     */
    public void validarCartoesSenhasDuplicados(Usuario usuario) {
        boolean cartoesIdenticos = false;
        boolean senhasIdenticas = false;

        String numCartaoDuplicado = "";
        String numSenhaDuplicada = "";
        String cartaoPrincipal = usuario.getCodigocartaoexibicao();
        String senhaPrincipal = usuario.getSenha();

        List<String> cartoes = new ArrayList<>();
        List<String> senhas = new ArrayList<>();

        if (usuario.getUsuariosadicionais() != null) {
            for (Usuario u : usuario.getUsuariosadicionais()) {
                if (!u.isDeletado()) {
                    if (u.getCodigocartaoexibicao() != null && !u.getCodigocartaoexibicao().trim().isEmpty()) {
                        // The main user's values are compared directly and never added to the
                        // lists. The lists therefore only compare dependents and vehicles with
                        // each other.
                        if (cartaoPrincipal != null && !cartaoPrincipal.trim().isEmpty() && cartaoPrincipal.equals(u.getCodigocartaoexibicao())) {
                            numCartaoDuplicado = u.getCodigocartaoexibicao();
                            cartoesIdenticos = true;
                        }

                        if (!cartoesIdenticos) {
                            for (int i = 0; i < cartoes.size(); i++) {
                                if (u.getCodigocartaoexibicao() != null && !u.getCodigocartaoexibicao().trim().isEmpty() && cartoes.get(i).equals(u.getCodigocartaoexibicao())) {
                                    numCartaoDuplicado = u.getCodigocartaoexibicao();
                                    cartoesIdenticos = true;
                                }
                            }
                        }
                        cartoes.add(u.getCodigocartaoexibicao());
                    }

                    // Once a card duplicate is found, the entry's password is not examined.
                    if (!cartoesIdenticos) {
                        if (u.getSenha() != null && !u.getSenha().trim().isEmpty()) {
                            if (senhaPrincipal != null && !senhaPrincipal.trim().isEmpty() && senhaPrincipal.equals(u.getSenha())) {
                                numSenhaDuplicada = u.getSenha();
                                senhasIdenticas = true;
                            }

                            if (!senhasIdenticas) {
                                for (int i = 0; i < senhas.size(); i++) {
                                    if (u.getSenha() != null && !u.getSenha().trim().isEmpty() && senhas.get(i).equals(u.getSenha())) {
                                        numSenhaDuplicada = u.getSenha();
                                        senhasIdenticas = true;
                                    }
                                }
                            }
                            senhas.add(u.getSenha());
                        }
                    }
                    if (cartoesIdenticos || senhasIdenticas) {
                        break;
                    }
                }
            }
        }

        // Vehicles are compared against the same lists, so a vehicle card equal to a dependent's
        // card is also a duplicate.
        if (!cartoesIdenticos || !senhasIdenticas) {
            if (usuario.getVeiculosUsuario() != null) {
                for (Veiculo v : usuario.getVeiculosUsuario()) {
                    if (!v.isDeletado()) {
                        if (v.getCodigocartaoexibicao() != null && !v.getCodigocartaoexibicao().trim().isEmpty()) {
                            if (cartaoPrincipal != null && !cartaoPrincipal.trim().isEmpty() && cartaoPrincipal.equals(v.getCodigocartaoexibicao())) {
                                numCartaoDuplicado = v.getCodigocartaoexibicao();
                                cartoesIdenticos = true;
                            }

                            if (!cartoesIdenticos) {
                                for (int i = 0; i < cartoes.size(); i++) {
                                    if (v.getCodigocartaoexibicao() != null && !v.getCodigocartaoexibicao().trim().isEmpty() && cartoes.get(i).equals(v.getCodigocartaoexibicao())) {
                                        numCartaoDuplicado = v.getCodigocartaoexibicao();
                                        cartoesIdenticos = true;
                                    }
                                }
                            }
                            cartoes.add(v.getCodigocartaoexibicao());
                        }

                        if (!cartoesIdenticos && v.getSenha() != null && !v.getSenha().trim().isEmpty()) {
                            if (senhaPrincipal != null && !senhaPrincipal.trim().isEmpty() && senhaPrincipal.equals(v.getSenha())) {
                                numSenhaDuplicada = v.getSenha();
                                senhasIdenticas = true;
                            }

                            if (!senhasIdenticas) {
                                for (int i = 0; i < senhas.size(); i++) {
                                    if (v.getSenha() != null && !v.getSenha().trim().isEmpty() && senhas.get(i).equals(v.getSenha())) {
                                        numSenhaDuplicada = v.getSenha();
                                        senhasIdenticas = true;
                                    }
                                }
                            }
                            senhas.add(v.getSenha());
                        }
                    }
                    if (cartoesIdenticos || senhasIdenticas) {
                        break;
                    }
                }
            }
        }

        if (cartoesIdenticos) {
            throw new ConstraintViolationException("Cartões duplicados no usuário: " + numCartaoDuplicado, null);
        }
        if (senhasIdenticas) {
            throw new ConstraintViolationException("Senhas duplicadas no usuário: " + numSenhaDuplicada, null);
        }
    }

    /**
     * Checks the main user, then its dependents and vehicles, against codes stored for other
     * users. Every check passes the main user's id as ignorarId. Codes already held by this user
     * or its dependents, which verificarExistencia resolves to the parent, are therefore not
     * conflicts. Under PREFIXAR_SENHA that id also makes verificarExistenciaSenha prefix each
     * password with the main user's apartment, the same prefix definirCodigoCartao gives
     * dependents. Scanning stops at the first conflict, and a card conflict is reported before a
     * password one.
     */
    public void validarCartoesSenhasExistentes(Usuario usuario) {
        boolean cartaoJaExistente = false;
        boolean senhaJaExistente = false;
        String cartoesExistentes = "";
        String senhasExistentes = "";

        RetornoExistenciaDTO retorno;
        retorno = verificarExistenciaCartao(usuario.getCodigocartaoexibicao(), usuario.getId());
        if (retorno != null && retorno.isExiste()) {
            cartoesExistentes += " - " + usuario.getCodigocartaoexibicao();
            cartaoJaExistente = true;
        }
        // The main user's password is checked only when its card was free.
        if (!cartaoJaExistente) {
            retorno = verificarExistenciaSenha(usuario.getSenha(), usuario.getId());
            if (retorno != null && retorno.isExiste()) {
                senhasExistentes += " - " + usuario.getSenha();
                senhaJaExistente = true;
            }
        }

        if (!cartaoJaExistente || !senhaJaExistente) {
            if (usuario.getUsuariosadicionais() != null) {
                for (Usuario u : usuario.getUsuariosadicionais()) {
                    if (!u.isDeletado()) {
                        retorno = verificarExistenciaCartao(u.getCodigocartaoexibicao(), usuario.getId());
                        if (retorno != null && retorno.isExiste()) {
                            cartoesExistentes += " - " + u.getCodigocartaoexibicao();
                            cartaoJaExistente = true;
                        } else {
                            // Each dependent's password is checked only when its card is free.
                            retorno = verificarExistenciaSenha(u.getSenha(), usuario.getId());
                            if (retorno != null && retorno.isExiste()) {
                                senhasExistentes += "-" + u.getSenha();
                                senhaJaExistente = true;
                            }
                        }
                    }
                    if (senhaJaExistente || cartaoJaExistente) {
                        break;
                    }
                }
            }
        }

        if (!cartaoJaExistente || !senhaJaExistente) {
            if (usuario.getVeiculosUsuario() != null) {
                for (Veiculo v : usuario.getVeiculosUsuario()) {
                    if (!v.isDeletado()) {
                        retorno = verificarExistenciaCartao(v.getCodigocartaoexibicao(), usuario.getId());
                        if (retorno != null && retorno.isExiste()) {
                            cartoesExistentes += " - " + v.getCodigocartaoexibicao();
                            cartaoJaExistente = true;
                        } else {
                            retorno = verificarExistenciaSenha(v.getSenha(), usuario.getId());
                            if (retorno != null && retorno.isExiste()) {
                                senhasExistentes += "-" + v.getSenha();
                                senhaJaExistente = true;
                            }
                        }
                    }
                    if (senhaJaExistente || cartaoJaExistente) {
                        break;
                    }
                }
            }
        }
        // Thrown after the scan so the message can list the conflicting value. A null result from
        // a failed lookup never counts as a conflict.
        if (cartaoJaExistente) {
            throw new ConstraintViolationException("Cartões já utilizados: " + cartoesExistentes, null);
        }
        if (senhaJaExistente) {
            throw new ConstraintViolationException("Senhas já utilizadas: " + senhasExistentes, null);
        }
    }
}
