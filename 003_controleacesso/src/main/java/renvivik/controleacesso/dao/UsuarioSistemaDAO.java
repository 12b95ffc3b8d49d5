package renvivik.controleacesso.dao;

import renvivik.controleacesso.dto.LoginDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.QueryFilters;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.validation.ValidationException;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class UsuarioSistemaDAO extends BaseDAO<UsuarioSistema> {

    public UsuarioSistemaDAO() {
        super(UsuarioSistema.class);
    }

    /**
     * Verifica se o usuário informado pode logar no sistema através do login e
     * senha
     *
     * @param login Login do usuário
     * @param password senha do usuário
     * @return resultado do login: sucesso, senha expirada ou usuário/senha
     * incorretos
     */
    public LoginDTO authenticate(String login, String password) {

        // The password is compared as a hash, so it must go through hashPassword exactly as
        // createUser, updateUser and alterarSenha store it. Deleted or inactive users never
        // match.
        String strQuery
                = "SELECT o FROM " + tableName(modelClass) + " o "
                + "WHERE o.login = :login AND o.password = :password "
                + "AND o.deletado = 0 "
                + "AND o.ativo = 1";

        EntityManager em = getEntityManager();

        try {
            UsuarioSistema u = em.createQuery(strQuery, UsuarioSistema.class)
                    .setParameter("login", login)
                    .setParameter("password", UsuarioSistema.hashPassword(password))
                    .getSingleResult();

            // Detaching before returning means later changes to the returned user are not written
            // back through this entity manager.
            em.detach(u);

            if (u.getSenhaExpira()) {
                DateTime dataExpiracao = new DateTime(u.getDataUltimaAlteracaoSenha());
                DateTime dataAtual = DateTime.now();
                // Expiry counts whole days since the last password change, with partial days
                // dropped. A change 31 days ago is expired; one 30 days ago still passes. Only
                // users with getSenhaExpira set are checked.
                if (Days.daysBetween(dataExpiracao, dataAtual).getDays() > 30) {
                    return new LoginDTO(LoginDTO.ResultadoLogin.SENHA_EXPIRADA, u);
                }
            }

            return new LoginDTO(LoginDTO.ResultadoLogin.SUCESSO, u);
        } catch (Exception e) {
            // Any failure, including no match or more than one match from getSingleResult, is
            // logged and reported as a wrong user or password.
            Logger.getLogger(UsuarioSistemaDAO.class.getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            closeEntityManager();
        }
        return new LoginDTO(LoginDTO.ResultadoLogin.USUARIO_SENHA_INCORRETOS, null);
    }

    /**
     * Localiza um usuário através do login.
     *
     * @param login Login do usuário
     * @return o objeto Usuário correspondente ao login informado
     */
    public UsuarioSistema localizarPorLogin(String login) {

        // Returns null when no active, undeleted user has this login, when several do, or when the
        // query fails.
        String strQuery = "SELECT o FROM " + tableName(modelClass) + " o "
                + "WHERE o.login = :login AND o.deletado = 0 AND o.ativo = 1";

        EntityManager em = getEntityManager();

        try {
            UsuarioSistema u = em.createQuery(strQuery, UsuarioSistema.class)
                    .setParameter("login", login)
                    .getSingleResult();

            em.detach(u);
            return u;
        } catch (Exception e) {
            Logger.getLogger(UsuarioSistemaDAO.class.getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            closeEntityManager();
        }

        return null;
    }

    /**
     * Cadastra um novo usuário. A senha passada será armazenada como hash
     *
     * @param u usuario a ser cadastrado
     * @return Usuario cadastrado, sem a senha, ou exceção caso o usuário já
     * exista
     */
    public UsuarioSistema createUser(UsuarioSistema u) {
        EntityManager em = getEntityManager();

        try {
            boolean existente = em.createQuery("SELECT o FROM " + tableName(modelClass) + " o "
                    + "WHERE (o.login = :login OR o.nome = :nome) AND o.deletado = 0",
                    UsuarioSistema.class)
                    .setParameter("login", u.getLogin())
                    .setParameter("nome", u.getNome())
                    .getResultList().size() > 0;

            // Any matching row refuses creation with a ValidationException before anything is
            // hashed or saved.
            if (existente) {
                throw new ValidationException("Não foi possível completar a operação. "
                        + "Já existe um usuário com o login ou nome informado.");
            }

            // The password is hashed before persisting. The returned copy is then blanked so the
            // stored hash is not handed back to the caller.
            u.setPassword(UsuarioSistema.hashPassword(u.getPassword()));
            u = super.novo(u);
            u.setPassword("");
            return u;
        } finally {
            closeEntityManager();
        }
    }

    @Override
    public ResultadoConsulta<UsuarioSistema> search(String field, String query, QueryFilters filters, int start, int limit) {
        ResultadoConsulta<UsuarioSistema> resultados = super.search(field, query, filters, start, limit);
        return clearPasswords(resultados);
    }

    @Override
    public ResultadoConsulta<UsuarioSistema> listar(int start, int limit) {
        ResultadoConsulta<UsuarioSistema> resultados = super.listar(start, limit);
        return clearPasswords(resultados);
    }

    /**
     * Atualiza o usuário informado
     *
     * @param u usuario a ser atualizado
     * @return Usuario atualizado ou nulo caso não exista
     */
    public UsuarioSistema updateUser(UsuarioSistema u) {
        // Se a senha foi mudada, rehash, caso contrário, recupera a senha atual
        if (u.getPassword() == null || u.getPassword().isEmpty()) {
            //Mantendo o hash da senha que já existe
            UsuarioSistema usBanco = getEntityManager().find(UsuarioSistema.class, u.getId());

            if (usBanco == null) {
                return null;
            }

            // An empty password means keep the current one. The stored hash is copied in so the
            // update does not overwrite it with an empty value, and the expiry date stays as it
            // was.
            u.setPassword(usBanco.getPassword());
        } else {
            u.setPassword(UsuarioSistema.hashPassword(u.getPassword()));
            // A new password restarts the 30-day expiry count used by authenticate.
            u.setDataUltimaAlteracaoSenha(new Date());
        }
        UsuarioSistema us = super.update(u);

        if (us != null) {
            // The password is blanked only after the update, so the stored hash stays intact.
            us.setPassword("");
        }

        return us;
    }

    /**
     * Altera a senha do usuário. Se a senha atual não for correspondente a
     * armazenada retornará uma exceção
     *
     * @param id Id do usuário
     * @param oldPassword senha atual
     * @param newPassword nova senha
     * @return null - se o id estiver incorreto; o usuário atualizado - em caso
     * de sucesso
     */
    public UsuarioSistema alterarSenha(long id, String oldPassword, String newPassword) {
        UsuarioSistema usBanco = getEntityManager().find(UsuarioSistema.class, id);

        if (usBanco == null) {
            return null;
        }

        // oldPassword must hash to the stored value. Otherwise InvalidParameterException is thrown
        // and nothing changes. An unknown id returns null instead.
        if (usBanco.getPassword().equals(UsuarioSistema.hashPassword(oldPassword))) {
            usBanco.setPassword(UsuarioSistema.hashPassword(newPassword));
            usBanco.setDataUltimaAlteracaoSenha(new Date());
            return super.update(usBanco);
        }
        throw new InvalidParameterException("A senha atual não confere.");
    }

    /**
     * Retorna uma lista de até 100 administradores cadastrados no sistema
     */
    public ResultadoConsulta<UsuarioSistema> listarAdministradores() {
        // Filters field admin by the text "true" and returns only the first 100 rows.
        return super.search("admin", "true", null, 0, 100);
    }

    /**
     * Utils: Deixa o resultado da busca sem o password
     */
    private ResultadoConsulta<UsuarioSistema> clearPasswords(ResultadoConsulta<UsuarioSistema> resultados) {
        if (resultados.dados != null && resultados.dados.size() > 0) {
            for (UsuarioSistema us : resultados.dados) {
                // Each entity is detached before its password is nulled, so the null is never
                // flushed to the database.
                getEntityManager().detach(us);
                us.setPassword(null);
            }
        }
        return resultados;
    }

    @Override
    public UsuarioSistema update(UsuarioSistema usuario) {
        // Routes the generic BaseDAO entry points through updateUser and createUser, so hashing
        // and the duplicate check apply there too.
        return updateUser(usuario);
    }

    @Override
    public UsuarioSistema novo(UsuarioSistema usuario) {
        return createUser(usuario);
    }
}
