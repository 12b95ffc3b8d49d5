/*
 * Holds the limits and switches attached to a hardlock: counts of points, users, parking points
 * and boxes, apartments and cameras, plus serial, id, customization, registration date, type and
 * version. It is a plain bean with getters and setters only, so every value comes from whoever
 * fills it in.
 */
package renvivik.controleacesso.dto;

import java.util.Date;

public class DadosHardlock 
{
	private String serial;
	/**
	 * tipo and versao are boxed Integers and stay null until set, while the int counts start at 0.
	 */
	private Integer tipo;
	private int pontos;
	private int usuarios;
	private int pontosEstacionamento;
	private int caixasEstacionamento;
	private int apartamentos;
	private int cameras;
	private String  id;
	private String customizacao;
	/**
	 * getCadastro returns the stored Date object itself, so changing that object changes this
	 * bean.
	 */
	private Date cadastro;
	/**
	 * valido starts false, so an instance reads as invalid until setValido(true) is called.
	 */
	private boolean valido = false;
	private Integer versao;
	/**
	 * Flag defaults: auditoria, visitacao and selo on; monitoracao, impressora and api off. These
	 * match the defaults LicencaDTO.Modulos uses for its matching flags (impressoraTicket there).
	 */
	private boolean monitoracao = false;
	private boolean auditoria = true;
	private boolean visitacao = true;
	private boolean impressora = false;	
	private boolean api = false;
	private boolean selo = true;
	
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public Integer getTipo() {
		return tipo;
	}
	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}
	public int getPontos() {
		return pontos;
	}
	public void setPontos(int pontos) {
		this.pontos = pontos;
	}
	public int getUsuarios() {
		return usuarios;
	}
	public void setUsuarios(int usuarios) {
		this.usuarios = usuarios;
	}
	public int getPontosEstacionamento() {
		return pontosEstacionamento;
	}
	public void setPontosEstacionamento(int pontosEstacionamento) {
		this.pontosEstacionamento = pontosEstacionamento;
	}
	public int getCaixasEstacionamento() {
		return caixasEstacionamento;
	}
	public void setCaixasEstacionamento(int caixasEstacionamento) {
		this.caixasEstacionamento = caixasEstacionamento;
	}
	public int getApartamentos() {
		return apartamentos;
	}
	public void setApartamentos(int apartamentos) {
		this.apartamentos = apartamentos;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCustomizacao() {
		return customizacao;
	}
	public void setCustomizacao(String customizacao) {
		this.customizacao = customizacao;
	}
	public Date getCadastro() {
		return cadastro;
	}
	public void setCadastro(Date cadastro) {
		this.cadastro = cadastro;
	}
	public boolean isValido() {
		return valido;
	}
	public void setValido(boolean valido) {
		this.valido = valido;
	}
	public Integer getVersao() {
		return versao;
	}
	public void setVersao(Integer versao) {
		this.versao = versao;
	}
	public boolean isMonitoracao() {
		return monitoracao;
	}
	public void setMonitoracao(boolean monitoracao) {
		this.monitoracao = monitoracao;
	}
	public int getCameras() {
		return cameras;
	}
	public void setCameras(int cameras) {
		this.cameras = cameras;
	}
	
	
	public boolean isAuditoria() {
		return auditoria;
	}
	public void setAuditoria(boolean auditoria) {
		this.auditoria = auditoria;
	}
	public boolean isVisitacao() {
		return visitacao;
	}
	public void setVisitacao(boolean visitacao) {
		this.visitacao = visitacao;
	}
	
	public boolean isImpressora() {
		return impressora;
	}
	public void setImpressora(boolean impressora) {
		this.impressora = impressora;
	}
	public boolean isApi() {
		return api;
	}
	public void setApi(boolean api) {
		this.api = api;
	}
	
	public boolean isSelo() {
		return selo;
	}
	public void setSelo(boolean selo) {
		this.selo = selo;
	}
	
	

}
