/*
 * Maps a row of estado_presenca_historico, carrying the same user, casual user, entry point and
 * entry time as EstadoPresenca plus the operador involved and a horarioLimpeza timestamp. It has
 * no logic beyond getters and setters, so any copying of values from a presence row happens in
 * callers.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "estado_presenca_historico")
public class EstadoPresencaHistorico {

	/**
	 * No generator is declared, so the caller must assign id before persisting; two rows given the
	 * same id collide on insert.
	 */
	@Id
	private Long id;
	
	/**
	 * All four relations load eagerly with the row and, unlike EstadoPresenca, carry no
	 * JsonIgnore, so serializing this object to JSON also walks into the linked entities.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_usuario")
	private Usuario usuario;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_usuario_avulso")
	private UsuarioAvulso usuarioAvulso;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_ponto_acesso")
	private PontoAcesso pontoEntrada;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_operador")
	private UsuarioSistema operador;
	
	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioEntrada;
	
	/**
	 * Stored with date and time, like horarioEntrada.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioLimpeza;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public UsuarioAvulso getUsuarioAvulso() {
		return usuarioAvulso;
	}

	public void setUsuarioAvulso(UsuarioAvulso usuarioAvulso) {
		this.usuarioAvulso = usuarioAvulso;
	}

	public Date getHorarioEntrada() {
		return horarioEntrada;
	}

	public void setHorarioEntrada(Date horarioEntrada) {
		this.horarioEntrada = horarioEntrada;
	}

	public PontoAcesso getPontoEntrada() {
		return pontoEntrada;
	}

	public void setPontoEntrada(PontoAcesso pontoEntrada) {
		this.pontoEntrada = pontoEntrada;
	}

	public UsuarioSistema getOperador() {
		return operador;
	}

	public void setOperador(UsuarioSistema operador) {
		this.operador = operador;
	}

	public Date getHorarioLimpeza() {
		return horarioLimpeza;
	}

	public void setHorarioLimpeza(Date horarioLimpeza) {
		this.horarioLimpeza = horarioLimpeza;
	}

}
