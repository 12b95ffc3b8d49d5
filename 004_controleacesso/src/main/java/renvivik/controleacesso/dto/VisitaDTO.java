/*
 * Builds a flat copy of a Visita. Each association (visitor, destination, system user) is
 * null-checked separately. The dates and the stay duration are copied as they are, so any of them
 * may be null. fromVisitaList applies the constructor to each element in turn.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.Visita;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cópia de uma visita: o visitante e o destino pelo nome, o operador que a registrou pelo login.
 */
public class VisitaDTO {

	private Long id;
	private String visitante;
	private String destino;
	private String operador;
	private Integer duracaoEstadia;
	private Date dataInicioVisita;
	private Date dataFimVisita;
	private Date dataExpiracaoVisita;

	/**
	 * The visit itself must not be null: getId() is called before any check.
	 */
	public VisitaDTO(Visita visita) {
		this.id = visita.getId();
		// A missing visitor, destination or operator leaves only that field null; the other fields
		// are still copied.
		if (visita.getVisitante() != null) {
			this.visitante = visita.getVisitante().getNome();
		}
		if (visita.getDestinoVisita() != null) {
			this.destino = visita.getDestinoVisita().getNome();
		}
		if (visita.getUsuarioSistema() != null) {
			this.operador = visita.getUsuarioSistema().getLogin();
		}
		this.duracaoEstadia = visita.getDuracaoEstadia();
		this.dataInicioVisita = visita.getDataInicioVisita();
		this.dataFimVisita = visita.getDataFimVisita();
		this.dataExpiracaoVisita = visita.getDataExpiracaoVisita();
	}

	public Long getId() {
		return id;
	}

	public String getVisitante() {
		return visitante;
	}

	public String getDestino() {
		return destino;
	}

	public String getOperador() {
		return operador;
	}

	public Integer getDuracaoEstadia() {
		return duracaoEstadia;
	}

	public Date getDataInicioVisita() {
		return dataInicioVisita;
	}

	public Date getDataFimVisita() {
		return dataFimVisita;
	}

	public Date getDataExpiracaoVisita() {
		return dataExpiracaoVisita;
	}

	/** Mantém a ordem da lista recebida. */
	public static List<VisitaDTO> fromVisitaList(List<Visita> visitas) {
		List<VisitaDTO> dtos = new ArrayList<>();
		for (Visita visita : visitas) {
			dtos.add(new VisitaDTO(visita));
		}
		return dtos;
	}
}
