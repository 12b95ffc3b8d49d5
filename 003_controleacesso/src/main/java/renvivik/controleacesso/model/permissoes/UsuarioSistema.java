/*
 * Holds a system operator's name, login, password hash, admin, active and password-expiry flags,
 * and the group that supplies the permissions. hashPassword turns a plain password into the stored
 * hex form. The two possuiPermissao overloads look a permission up in the group; the
 * three-argument one adds read and write checks on top of the one-argument lookup. Both return the
 * matching OperadorGrupoPermissao or null, so callers test for null.
 */
package renvivik.controleacesso.model.permissoes;

import renvivik.controleacesso.helpers.crypto.HashHelper;
import renvivik.controleacesso.jpa.ModelNaoDeletavel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Operador do sistema. A senha é guardada como o hash de hashPassword, e as permissões vêm do
 * grupo.
 */
@Entity
@Table(name = "usuarios_sistema")
@SequenceGenerator(name = "seq_usuarios_sistema", sequenceName = "usuarios_sistema_id_seq", allocationSize = 1)
public class UsuarioSistema extends ModelNaoDeletavel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_usuarios_sistema")
	private Long id;

	private String nome;

	private String login;

	private String password;

	/**
	 * Primitive with nullable=false, so the column never stores null, and new operators start as
	 * non-admin.
	 */
	@Column(nullable = false)
	private boolean admin = false;

	/**
	 * Só operadores ativos entram no sistema.
	 */
	@Column(nullable = false)
	private boolean ativo = true;

	/**
	 * Com senhaExpira, a senha vence 30 dias depois de dataUltimaAlteracaoSenha.
	 */
	@Column(nullable = false)
	private boolean senhaExpira = false;

	/**
	 * Set to the moment the object is built, so a new operator's password age counts from creation
	 * until this date is changed.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataUltimaAlteracaoSenha = new Date();

	/**
	 * Loaded eagerly so that possuiPermissao can read the group's permissions together with the
	 * operator.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_grupo")
	private OperadorGrupo grupo;

	/**
	 * SHA-256 da senha, em hexadecimal minúsculo.
	 */
	public static String hashPassword(String senha) {
		// Each digest byte becomes two lowercase hex digits through %02x, giving 64 characters. A
		// negative byte such as -1 formats as ff, because Formatter treats a Byte under %x as
		// unsigned.
		StringBuilder hex = new StringBuilder();
		for (byte b : HashHelper.sha256(senha)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * A permissão do grupo do operador para p, ou null quando ele não a tem.
	 */
	public OperadorGrupoPermissao possuiPermissao(Permissao p) {
		// Admin is not consulted, so an admin without a group also gets null here.
		if (grupo == null) {
			return null;
		}
		for (OperadorGrupoPermissao permissao : grupo.getPermissoes()) {
			// Compared with ==, so a match needs the very same Permissao instance; if several
			// entries match, the first one the iteration reaches is returned.
			if (permissao.getPermissao() == p) {
				return permissao;
			}
		}
		return null;
	}

	/**
	 * Como possuiPermissao(p), mas null também quando falta a escrita ou a leitura pedida.
	 */
	public OperadorGrupoPermissao possuiPermissao(Permissao p, boolean escrita, boolean leitura) {
		OperadorGrupoPermissao permissao = possuiPermissao(p);
		// Each flag only adds a requirement: with both false this behaves like possuiPermissao(p),
		// and escrita true against a read-only entry gives null.
		if (permissao == null || (escrita && !permissao.isEscrita()) || (leitura && !permissao.isLeitura())) {
			return null;
		}
		return permissao;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean getSenhaExpira() {
		return senhaExpira;
	}

	public void setSenhaExpira(boolean senhaExpira) {
		this.senhaExpira = senhaExpira;
	}

	public Date getDataUltimaAlteracaoSenha() {
		return dataUltimaAlteracaoSenha;
	}

	public void setDataUltimaAlteracaoSenha(Date dataUltimaAlteracaoSenha) {
		this.dataUltimaAlteracaoSenha = dataUltimaAlteracaoSenha;
	}

	public OperadorGrupo getGrupo() {
		return grupo;
	}

	public void setGrupo(OperadorGrupo grupo) {
		this.grupo = grupo;
	}
}
