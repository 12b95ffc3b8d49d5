package renvivik.controleacesso.dao;

import renvivik.controleacesso.dao.condominio.ApartamentoDAO;
import renvivik.controleacesso.dto.RetornoExistenciaDTO;
import renvivik.controleacesso.helpers.CodigoCartaoHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ImpressaoDigital;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.model.condominio.Veiculo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.DiscriminatorValue;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.validation.ConstraintViolationException;

/**
 * Generic DAO for Usuario subclasses. novo and update are routed through inserirUsuario and
 * atualizarUsuario, so parent links, card codes and fingerprint back-references are set on every
 * save.
 */
public class UsuarioDAO<T extends Usuario> extends BaseDAO {

    private ConfiguracaoDAO configDAO = new ConfiguracaoDAO();
    private ApartamentoDAO apartamentoDAO = new ApartamentoDAO();
    private static final Logger logger = Logger.getLogger(UsuarioDAO.class.getName());

    public UsuarioDAO(Class<T> t) {
        super(t);
    }

    /**
     * Order matters. Dependents and vehicles get codes and parents first, then the user's own code
     * and tipo, then the persist, and only then the codes derived from the new id.
     */
    public T inserirUsuario(T u) {

        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            id.setUsuario(u);
        }

        //considerando os usuários dependentes, após definidos pais e códigos de cartões
        for (Usuario us : u.getUsuariosadicionais()) {

            // Dependents flagged deletado are kept but saved inactive.
            if (us.isDeletado()) {
                us.setAtivo(false);
            }

            definirCodigoCartao(us);
            us.setUsuariopai(u);
        }

        //considerando os veículos dos dependentes, após definidos pais e códigos de cartões
        for (Veiculo v : u.getVeiculosUsuario()) {

            if (v.isDeletado()) {
                v.setAtivo(false);
            }

            definirCodigoCartao(v);
            v.setUsuariopai(u);
        }

        boolean deveGerarCodigoCartao = definirCodigoCartao(u);
        boolean deveGerarCodigoBiometria = possuiImpressaoPanico(u);

        // Taken from the model class's @DiscriminatorValue, or "U" when it has none.
        u.setTipo(obterTipoUsuario());

        // persiste primeiro para obter o id usado na geração dos códigos
        u = (T) super.novo(u);

        // The id exists only after persist, so the provisional code is replaced here.
        if (deveGerarCodigoCartao) {
            u.setCodigocartao(gerarCodigoCartaoPorId(u.getId()));
        }

        if (deveGerarCodigoBiometria) {
            gerarCodigosBiometria(u);
        }

        // A second write happens only when something was derived from the id.
        if (deveGerarCodigoBiometria || deveGerarCodigoCartao) {
            u = (T) super.update(u);
        }

        return u;

    }

    /**
     * The id already exists, so derived codes are set before the single update.
     */
    public T atualizarUsuario(T u) {

        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            id.setUsuario(u);
        }

        for (Usuario us : u.getUsuariosadicionais()) {
            definirCodigoCartao(us);
            us.setUsuariopai(u);
        }

        for (Veiculo v : u.getVeiculosUsuario()) {
            definirCodigoCartao(v);
            v.setUsuariopai(u);
        }

        if (definirCodigoCartao(u)) {
            u.setCodigocartao(gerarCodigoCartaoPorId(u.getId()));
        }

        if (possuiImpressaoPanico(u)) {
            gerarCodigosBiometria(u);
        }

        return (T) super.update(u);
    }

    /**
     * Profiles are removed in their own committed transaction before the row is deleted. Failures
     * are only logged, so callers cannot tell whether the delete happened.
     */
    @Override
    public void delete(long id) {

        try {

            removerPerfis(id);

            super.delete(id);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao remover registro.", e);
        }
    }

    /**
     * Precedence: the display code is converted; otherwise senha is converted, prefixed with the
     * apartment number when PREFIXAR_SENHA is on; otherwise a provisional code is set. Returns
     * true only in the last case, so the caller can replace it once the id is known.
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

                    if (u.getUsuariopai() == null) {
                        if ((u.getApartamento() != null && u.getApartamento().getNumero() != null) || u.getIdApartamento() != null) {

                            Apartamento apartamento = u.getApartamento();

                            // Only idApartamento is set, so the apartment is loaded to read its
                            // numero.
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

                u.setCodigocartao(CodigoCartaoHelper.converterSenha(senha));
            } else {
                // código provisório, substituído pelo gerado a partir do id
                u.setCodigocartao("0000000009");
                deveGerarCodigoCartao = true;
            }
        }

        return deveGerarCodigoCartao;

    }

    private boolean possuiImpressaoPanico(Usuario u) {
        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            if (id.getPanico()) {
                return true;
            }
        }
        return false;
    }

    private void gerarCodigosBiometria(Usuario u) {
        for (ImpressaoDigital id : u.getImpressoesdigitais()) {
            if (id.getPanico()) {
                id.setCodigoCartao(gerarCodigoBiometriaPorId(u.getId()));
            }
        }
    }

    /**
     * Prepends the apartment number and truncates to 12 characters. Example: "1203" + "987654321"
     * has 13 chars and becomes "120398765432". A null numero leaves senha unchanged.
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
     * Keeps the low 24 bits of id and ORs in 0x3000000. Id 5 gives 50331653. Ids 16777216 apart
     * yield the same code.
     */
    private String gerarCodigoCartaoPorId(long id) {
        return Long.toString((id & 0xffffff) | 0x3000000);
    }

    /**
     * Same scheme with 0x2000000. Id 5 gives 33554437, so the card and biometric codes for one id
     * never coincide.
     */
    private String gerarCodigoBiometriaPorId(long id) {
        return Long.toString((id & 0xffffff) | 0x2000000);
    }

    private String obterTipoUsuario() {
        DiscriminatorValue dv = modelClass.getAnnotation(DiscriminatorValue.class);
        if (dv != null) {
            return dv.value();
        }
        return "U";
    }

    @Override
    protected void validate(Object model) {
        validarCpfUnico((T) model);
    }

    @Override
    public Object update(Object model) {
        return atualizarUsuario((T) model);
    }

    @Override
    public Object novo(Object model) {
        return inserirUsuario((T) model);
    }

    /**
     * A null or blank cpf skips the check.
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
     * Looks for non-deleted users with the same cpf, ignoring the model's own id so an update does
     * not clash with itself. Returns null on failure, which validarCpfUnico treats as no conflict.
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
     * The first match is resolved to its parent before comparing ids. So a dependent of the user
     * being saved is not reported.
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
     * Native SQL in its own transaction. Errors are logged and swallowed, so delete proceeds to
     * remove the row anyway.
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
            em.getTransaction().rollback();
            logger.log(Level.SEVERE, "Falha ao remover perfis do usuário.", e);
        } finally {
            closeEntityManager();
        }
    }

}
