/*
 * Turns one apartment's ApartamentoVagasDTO into a flat record of unit, floor, location labels and
 * car and motorcycle parking counts. The constructor does all the conversion. The accessors only
 * read or overwrite the stored fields.
 */
package renvivik.controleacesso.dto.condominio;

import renvivik.controleacesso.dto.ApartamentoVagasDTO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class DadosVaga {

	private Integer unidade;
	private Integer andar;
	private String torre;
	private String quadra;
	private String bloco;
	private int totalVagasVeiculo;
	private int totalVagasMotocicleta;
	private int vagasVeiculoOcupadas;
	private int vagasMotocicletaOcupadas;

	/**
	 * Fields are filled in the order below, so a failure part way leaves the earlier fields set
	 * and the later ones at their defaults.
	 */
	public DadosVaga(ApartamentoVagasDTO ap) {

		try {
			// unidade stays null when the number is empty. A non-numeric value such as "12A"
			// throws NumberFormatException and jumps to the catch, so none of the later fields are
			// set.
			if (StringUtils.isNotEmpty(ap.getNumero())) {
				this.unidade = Integer.parseInt(ap.getNumero());
			}

			if (StringUtils.isNotEmpty(ap.getAndar())) {
				this.andar = Integer.parseInt(ap.getAndar());
			}

			this.torre = ap.getTorre();
			this.quadra = ap.getQuadra();
			this.bloco = ap.getBloco();
			this.totalVagasMotocicleta = ap.getNumeroVagasMotocicletas();

			// The occupied count is the total minus the current count. For example, 2 motorcycle
			// spots with 1 current gives 1 occupied. The same rule is used for cars.
			this.vagasMotocicletaOcupadas = ap.getNumeroVagasMotocicletas() - ap.getNumeroVagasAtualMotocicletas();

			this.vagasVeiculoOcupadas = ap.getNumeroVagas() - ap.getNumeroVagasAtual();

			this.totalVagasVeiculo = ap.getNumeroVagas();
		} catch (Exception e) {
			// The exception is only logged, and the object is still returned partly filled: unset
			// Integer and String fields stay null and int counts stay 0.
			Logger.getLogger(DadosVaga.class.getName()).log(Level.WARNING, "Falha ao construir DadosVaga", e);
		}

	}

	public Integer getUnidade() {
		return unidade;
	}

	public void setUnidade(Integer unidade) {
		this.unidade = unidade;
	}

	public Integer getAndar() {
		return andar;
	}

	public void setAndar(Integer andar) {
		this.andar = andar;
	}

	public String getTorre() {
		return torre;
	}

	public void setTorre(String torre) {
		this.torre = torre;
	}

	public int getTotalVagasVeiculo() {
		return totalVagasVeiculo;
	}

	public void setTotalVagasVeiculo(int totalVagasVeiculo) {
		this.totalVagasVeiculo = totalVagasVeiculo;
	}

	public int getTotalVagasMotocicleta() {
		return totalVagasMotocicleta;
	}

	public void setTotalVagasMotocicleta(int totalVagasMotocicleta) {
		this.totalVagasMotocicleta = totalVagasMotocicleta;
	}

	public int getVagasVeiculoOcupadas() {
		return vagasVeiculoOcupadas;
	}

	public void setVagasVeiculoOcupadas(int vagasVeiculo) {
		this.vagasVeiculoOcupadas = vagasVeiculo;
	}

	public int getVagasMotocicletaOcupadas() {
		return vagasMotocicletaOcupadas;
	}

	public void setVagasMotocicleta(int vagasMotocicleta) {
		this.vagasMotocicletaOcupadas = vagasMotocicleta;
	}

	public String getQuadra() {
		return quadra;
	}

	public void setQuadra(String quadra) {
		this.quadra = quadra;
	}

	public String getBloco() {
		return bloco;
	}

	public void setBloco(String bloco) {
		this.bloco = bloco;
	}
}
