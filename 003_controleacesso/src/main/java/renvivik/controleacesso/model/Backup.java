/*
 * Plain holder for seven lists, one per kind of record in a backup, with no persistence mapping of
 * its own, so it can be filled, serialized and read back as one object. Each getter hands out the
 * stored list itself, so adding to the returned list changes this Backup. Each setter keeps the
 * caller's list reference, not a copy.
 */
package renvivik.controleacesso.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Cópia de segurança das configurações e dos cadastros que não dependem de outros registros,
 * gerada e restaurada por BackupDAO e trocada como um documento JSON. Não é uma entidade.
 */
public class Backup {

	/**
	 * Every list starts as an empty ArrayList, so a new Backup serializes with empty arrays and
	 * callers can append through the getters without a null check. A setter given null puts null
	 * back.
	 */
	private List<Configuracao> configuracoes = new ArrayList<Configuracao>();
	private List<ConfiguracoesVideo> configuracoesVideo = new ArrayList<ConfiguracoesVideo>();
	private List<CamposAdicionais> camposAdicionais = new ArrayList<CamposAdicionais>();
	private List<Departamento> departamentos = new ArrayList<Departamento>();
	private List<Feriado> feriados = new ArrayList<Feriado>();
	private List<MotivoAbertura> motivosAbertura = new ArrayList<MotivoAbertura>();
	private List<TabelaHorario> tabelasHorarios = new ArrayList<TabelaHorario>();

	public List<Configuracao> getConfiguracoes() {
		return configuracoes;
	}

	/**
	 * All seven setters work alike: the field takes the argument as given, with no copy and no
	 * null check.
	 */
	public void setConfiguracoes(List<Configuracao> configuracoes) {
		this.configuracoes = configuracoes;
	}

	public List<ConfiguracoesVideo> getConfiguracoesVideo() {
		return configuracoesVideo;
	}

	public void setConfiguracoesVideo(List<ConfiguracoesVideo> configuracoesVideo) {
		this.configuracoesVideo = configuracoesVideo;
	}

	public List<CamposAdicionais> getCamposAdicionais() {
		return camposAdicionais;
	}

	public void setCamposAdicionais(List<CamposAdicionais> camposAdicionais) {
		this.camposAdicionais = camposAdicionais;
	}

	public List<Departamento> getDepartamentos() {
		return departamentos;
	}

	public void setDepartamentos(List<Departamento> departamentos) {
		this.departamentos = departamentos;
	}

	public List<Feriado> getFeriados() {
		return feriados;
	}

	public void setFeriados(List<Feriado> feriados) {
		this.feriados = feriados;
	}

	public List<MotivoAbertura> getMotivosAbertura() {
		return motivosAbertura;
	}

	public void setMotivosAbertura(List<MotivoAbertura> motivosAbertura) {
		this.motivosAbertura = motivosAbertura;
	}

	public List<TabelaHorario> getTabelasHorarios() {
		return tabelasHorarios;
	}

	public void setTabelasHorarios(List<TabelaHorario> tabelasHorarios) {
		this.tabelasHorarios = tabelasHorarios;
	}
}
